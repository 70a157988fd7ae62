/*
 * Static helpers with no shared state: closing a connection or stream while absorbing the
 * IOException, building an Image that comes back null instead of throwing, reading a stream into
 * bytes, truncating microseconds, exchange-sorting MenuItems by position, and parsing an int that
 * logs before rethrowing.
 */
package app.de;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
	private ImageUtil() {
	}

	public static final void closeConnection(HttpConnection connection) {
		if (connection != null) {
			// Close failures are logged and printed but never rethrown, so this can sit in a
			// finally block.
			try {
				((Connection) connection).close();
			} catch (IOException e) {
				Debug.logError(e.getMessage(),
						e);
				e.printStackTrace();
			}
		}
	}

	public static final void closeInputStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	public static final void closeOutputStream(OutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static final Image createImage(byte[] data,
			int offset, int length) {
		Image image = null;
		try {
			// Any decoding failure is printed and null is returned, so callers must check the
			// result.
			image = Image.createImage(data, offset,
					length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	public static final Image createImageFromPath(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	public static final byte[] readBytes(InputStream stream,
			int length) throws IOException {
		// A positive length fills a buffer of exactly that size, looping because read may return
		// fewer bytes than asked; zero or negative length reads until end of stream instead.
		if (length > 0) {
			int offset = 0;
			byte[] buffer = new byte[length];
			for (int read = 0; (offset != length) && (read != -1); offset += read) {
				read = stream.read(buffer, offset, length
						- offset);
			}
			return buffer;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);
		try {
			int value;
			while ((value = stream.read()) != -1)
				output.writeByte(value);
			byte[] result = bytes.toByteArray();
			return result;
		} finally {
			closeOutputStream(bytes);
			closeOutputStream(output);
		}
	}

	public static final int microsToSeconds(long micros) {
		// Integer division truncates: 2,500,000 micros gives 2 seconds.
		return (int) (micros / 1000000L);
	}

	public static final void sortVector(Vector vector, int from,
			int to, boolean ascending) {
		// Null or empty vectors, and ranges outside 0..size-1 or with from greater than to, are
		// left unsorted; to is inclusive.
		if ((vector == null) || (vector.size() == 0)
				|| (from < 0) || (from > to)
				|| (to > vector.size() - 1))
			return;
		int direction = ascending ? 1 : -1;
		for (int j = from; j < to; ++j)
			for (int k = j + 1; k <= to; ++k) {
				int comparison = compareItems(vector.elementAt(j),
						vector.elementAt(k));
				// A swap happens when the pair is out of order for the direction: ascending with
				// positions 3 then 1 gives comparison 1 times direction 1, so they swap.
				if (direction * comparison <= 0)
					continue;
				swapElements(vector, j, k);
			}
	}

	public static final void swapElements(Vector vector, int first,
			int second) {
		Object element = vector.elementAt(first);
		vector.setElementAt(vector.elementAt(second), first);
		vector.setElementAt(element, second);
	}

	private static int compareItems(Object first, Object second) {
		int result = 0;
		if ((first != null) && (second != null)
				&& ((first instanceof MenuItem))
				&& ((second instanceof MenuItem))) {
			MenuItem firstItem = (MenuItem) first;
			MenuItem secondItem = (MenuItem) second;
			// Equal positions give -1, and a null or non-MenuItem pair gives 0, which is never
			// swapped.
			result = firstItem.position > secondItem.position ? 1 : -1;
		}
		return result;
	}

	public static final int parseIntStrict(String text)
			throws NumberFormatException {
		int value = -1;
		try {
			value = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// The original exception is rethrown after printing, so the -1 default is never
			// returned on failure.
			e.printStackTrace();
			throw e;
		}
		return value;
	}
}

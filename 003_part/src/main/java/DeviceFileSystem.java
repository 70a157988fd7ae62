/*
 * Implements FileSystem over JSR-75 FileConnection URLs. Every method except open creates its own
 * connection and closes it in finally through close(), so no connection outlives the call. open
 * hands its connection to the caller, who must close it. Failures come back as return values
 * (null, -1, 0 or false), except in readRange, which lets IOException propagate.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The device's files through JSR-75 FileConnection. The media folders are under the path of the
 * app property image_phone_path.
 */
public class DeviceFileSystem implements FileSystem {

	public String getRoot() {
		Enumeration roots = FileSystemRegistry.listRoots();
		return "file:///" + (roots.hasMoreElements() ? (String) roots.nextElement() : "");
	}

	public String getBasePath() {
		// The folder comes from the static PixotaMIDlet.imagePhonePath, which holds the
		// image_phone_path property.
		return "file:///" + PixotaMIDlet.imagePhonePath;
	}

	public Enumeration list(String directory) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(directory, Connector.READ);
			if (!fc.exists()) {
				// A missing directory gives null, the same as an I/O error, so callers must check
				// for null.
				return null;
			}
			// The names are copied into a Vector so the returned enumeration does not depend on
			// the connection closed in finally.
			Vector names = new Vector();
			Enumeration e = fc.list();
			while (e.hasMoreElements()) {
				names.addElement(e.nextElement());
			}
			return names.elements();
		} catch (IOException e) {
			return null;
		} finally {
			close(fc);
		}
	}

	public byte[] readFile(String path) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ);
			InputStream in = fc.openInputStream();
			byte[] data = IoUtil.readAll(in);
			in.close();
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			close(fc);
		}
	}

	public byte[] readRange(String path, int offset, int length) throws IOException {
		FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
		try {
			InputStream in = fc.openInputStream();
			in.skip(offset);
			byte[] data = new byte[length];
			int read = 0;
			// read may return fewer bytes than asked, so the loop continues until length bytes are
			// read. At end of file it stops early and the rest of the array stays zero; for
			// example, asking for 100 bytes with 60 left gives 40 trailing zeros.
			while (read < length) {
				int n = in.read(data, read, length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			return data;
		} finally {
			close(fc);
		}
	}

	public InputConnection open(String path) {
		try {
			// The caller owns this connection and must close it; failures give null.
			return (InputConnection) Connector.open(path, Connector.READ);
		} catch (IOException e) {
			return null;
		}
	}

	public int getSize(String path) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ);
			// -1 stands for a missing file as well as an I/O error.
			return fc.exists() ? (int) fc.fileSize() : -1;
		} catch (IOException e) {
			return -1;
		} finally {
			close(fc);
		}
	}

	public long getLastModified(String path) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ);
			// 0 is returned when the connection cannot be opened.
			return fc.lastModified();
		} catch (IOException e) {
			return 0;
		} finally {
			close(fc);
		}
	}

	public boolean delete(String path) {
		FileConnection fc = null;
		try {
			// Deleting needs a READ_WRITE connection; any IOException gives false.
			fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
			fc.delete();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(fc);
		}
	}

	/**
	 * Close errors are swallowed so they cannot replace the result already being returned.
	 */
	private void close(FileConnection fc) {
		if (fc != null) {
			try {
				fc.close();
			} catch (IOException e) {
			}
		}
	}
}

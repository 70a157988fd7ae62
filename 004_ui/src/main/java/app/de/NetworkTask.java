/*
 * Fetches one URL over HTTP and hands the outcome to a LocalizerCallback. execute calls fetch,
 * which opens the connection, lets the subclass configure it in openConnection, reads the status
 * and follows redirects by calling itself on the Location header. It reads the body only when the
 * result tag is HttpUtil.BYTES. During a body read, a Timer watchdog shares bytesRead,
 * lastBytesRead and reading with the read loop, and it stops a transfer that has stalled. The
 * finally block in fetch calls notifyResultWithoutType with -5 after cancellation and notifyResult
 * otherwise.
 */
package app.de;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public abstract class NetworkTask implements Fetchable {

	/**
	 * Watchdog period in milliseconds. A body read whose byte count does not change over one whole
	 * period is stopped. The field is static, so the value applies to every task.
	 */
	public static int timeoutMs = 20000;

	private final ParserListener listener;

	public final String url;

	private final int resultType;

	public LocalizerCallback callback;

	private final NetworkType resultTypeTag;

	public Hashtable jadKeys;

	public HttpConnection connection;

	private InputStream inputStream = null;

	private final int type;

	private int bytesRead;

	private int lastBytesRead = 0;

	/**
	 * The watchdog thread clears this flag to end the known-length read loop; it is volatile so
	 * the reading thread sees the change.
	 */
	private volatile boolean reading = true;

	public boolean cancelled = false;

	public Timer watchdogTimer = null;

	public TimerTask watchdogTask = null;

	/**
	 * Only raises the flag. A fetch already blocked in a call keeps going until its next check;
	 * the watchdog also closes the streams once it sees the flag.
	 */
	public final synchronized void cancel() {
		cancelled = true;
	}

	public NetworkTask(
		String url,
		int resultType,
		NetworkType resultTypeTag,
		ParserListener ResultListener,
		int type) {
		jadKeys = new Hashtable();
		this.url = url;
		this.resultType = resultType;
		this.resultTypeTag = resultTypeTag;
		this.listener = ResultListener;
		this.type = type;
	}

	public final int getType2() {
		return this.type;
	}

	public final void fetch(String url) {
		byte[] rawBody = null;
		String errorUrl = null;
		String contentType = null;

		// If a failure happens before a status is read, this stays -2 and is the code notifyResult
		// receives.
		int resultCode = -2; // INTERNAL RESULT CODE

		try {

			// Cancellation is checked again after each step that can block, so a cancelled task
			// stops before its next network operation; the finally block still runs and reports
			// -5.
			if (cancelled) {
				return;
			}

			this.connection = (HttpConnection) Connector
					.open(url);
			if (cancelled) {
				return;
			}

			openConnection();

			if (cancelled) {
				return;
			}

			resultCode = connection.getResponseCode();

			if (cancelled) {
				return;
			}

			// For these codes the connection is closed and the Location target is fetched by a
			// nested call on this same task. That call runs its own finally block before this one
			// returns.
			switch (resultCode) {
			case HttpConnection.HTTP_TEMP_REDIRECT:
			case HttpConnection.HTTP_MOVED_TEMP:
			case HttpConnection.HTTP_MOVED_PERM:
			case HttpConnection.HTTP_MULT_CHOICE:
			case HttpConnection.HTTP_USE_PROXY: {
				String location = connection
						.getHeaderField("location");
				ImageUtil.closeConnection(connection);
				fetch(location);
				return;
			}

			default:
				// Any status outside 200 to 299 returns with no body. The URL is passed on as
				// error info, except for 404, where the error info is null.
				if (!(200 <= resultCode && resultCode <= 299)) {
					if (resultCode == HttpConnection.HTTP_NOT_FOUND) {
						errorUrl = null;
					} else {
						errorUrl = url;

					}
					return;
				}
			}
			inputStream = ((InputConnection) connection).openInputStream();

			if (cancelled) {
				return;
			}

			contentType = ((ContentConnection) connection).getType();

			if (cancelled) {
				return;
			}

			// The long length is cast to int. A length of 0 or less, which includes an unknown
			// length, sends readBody down its byte-by-byte path.
			int contentLength = (int) ((ContentConnection) connection)
					.getLength();

			if (cancelled) {
				return;
			}

			// Only the BYTES tag reads a body; for other tags rawBody stays null, while the status
			// and content type are still reported.
			if (resultTypeTag == HttpUtil.BYTES) {
				rawBody = readBody(inputStream, contentLength);
			}

			return;


		} catch (ClassCastException cce) {
			// Connector.open returned a connection that is not HTTP. The finally block reports
			// before this exception leaves fetch.
			throw new IllegalArgumentException("Not an HTTP URL");
		} catch (Throwable e) {
			// Any other failure is only logged; the finally block then reports whatever resultCode
			// had been reached.
			if (Debug.isDebug())
				Debug.logError("NetworkTask() " + e.getMessage(), e);
		} finally {
			// The watchdog is stopped before the streams close, so it does not keep firing once
			// the read is over.
			if (watchdogTask != null) {
				watchdogTask.cancel();
			}
			if (watchdogTimer != null) {
				watchdogTimer.cancel();
			}

			watchdogTask = null;
			watchdogTimer = null;

			closeStreams();
			inputStream = null;

			// A cancelled task reports -5 with no body and no content type, even if data had
			// already been read.
			if (cancelled) {
				notifyResultWithoutType(null, -5, null);
			} else {
				notifyResult(rawBody, resultCode, contentType, errorUrl);
			}
			System.gc();
		}
	}

	public void closeStreams() {
		ImageUtil.closeInputStream(inputStream);
		ImageUtil.closeConnection(connection);
	}

	public final void notifyResult(Object body, int resultCode, String contentType,
			Object errorInfo) {
		ImageUtil.closeConnection(connection);
		if (callback != null) {
			callback.onResult(body, resultCode, contentType, errorInfo);
		}
	}

	public final void notifyResultWithoutType(Object body, int resultCode, Object body2) {
		notifyResult(body, resultCode, null, body2);
	}

	public abstract void openConnection() throws IOException;

	public final void execute() throws Exception {
		fetch(url);
	}

	public final String toString() {
		StringBuffer buf = new StringBuffer("NetworkTask:");
		buf.append(" URL=");
		buf.append(url);
		buf.append(" priority=");
		buf.append(resultType);
		buf.append(" return type=");
		buf.append(HttpUtil.typeName(resultTypeTag));
		buf.append(" Jad Keys={");
		Enumeration keys = jadKeys.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			buf.append(key);
			buf.append('=');
			buf.append(
				(String) jadKeys.get(key));
		}
		buf.append('}');
		return buf.toString();
	}

	/**
	 * Returns null if the task was cancelled before the read started. With a positive aLen it
	 * fills a buffer of exactly that size. Otherwise it collects single bytes until the stream
	 * ends or the task is cancelled.
	 */
	public final byte[] readBody(InputStream aDataInput, int aLen) throws IOException {
		byte[] buf = null;
		watchdogTimer = new Timer();
		watchdogTask = new TimerTask() {
			public void run() {
				// Runs every timeoutMs. If bytesRead has not moved since the last tick, or the
				// task is cancelled, it ends reading and closes the streams; otherwise it records
				// the current count. Example: with the default 20000, a transfer stuck at 4096
				// bytes across two ticks 20 s apart is stopped.
				if (NetworkTask.getBytesRead(NetworkTask.this) == NetworkTask.getLastBytesRead(NetworkTask.this)
						|| cancelled) {
					NetworkTask.setReading(NetworkTask.this, false);
					closeStreams();
				} else {
					NetworkTask.setLastBytesRead(NetworkTask.this,
						NetworkTask.getBytesRead(NetworkTask.this));
				}
			}
		};
		watchdogTimer.scheduleAtFixedRate(watchdogTask, timeoutMs, timeoutMs);

		if (aLen > 0 && !cancelled) {
			int read = 0;
			buf = new byte[aLen];
			// The below loops rely on the library doing nothing foolish - there
			// is no real limit to the amount of iterations this can make. The
			// read methods should be synchronous.
			while (bytesRead != aLen && read != -1 && reading && !cancelled) {
				// Each read asks only for the bytes still missing, at offset bytesRead, so partial
				// reads fill the buffer in order; progress is reported after every read.
				read = aDataInput.read(buf, bytesRead, aLen - bytesRead);
				bytesRead += read;
				reportProgress(url, aLen, bytesRead);
			}
		} else if (aLen <= 0 && !cancelled) { // Unknown length
			// With no known total, bytes go into a growing ByteArrayOutputStream, and bytesRead
			// still advances so the watchdog can see progress.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try {
				int read;
				while ((read = aDataInput.read()) != -1 && !cancelled) {
					dos.writeByte(read);
					bytesRead++;
				}
				buf = bos.toByteArray();
				reportProgress(url, 3322, 3322);
			} finally {
				ImageUtil.closeOutputStream(bos);
				ImageUtil.closeOutputStream(dos);
			}
		}
		return buf;
	}

	private void reportProgress(String url2, int len, int i) {
		if (listener != null) {
			listener.onAction(url2, len, i);
		}
	}

	/**
	 * These static accessors let the watchdog TimerTask read and write the counters and the flag
	 * it shares with the read loop.
	 */
	public static final int getBytesRead(NetworkTask task) {
		return task.bytesRead;
	}

	public static final int getLastBytesRead(NetworkTask task) {
		return task.lastBytesRead;
	}

	public static final boolean setReading(NetworkTask task, boolean value) {
		task.reading = value;
		return value;
	}

	public static final int setLastBytesRead(NetworkTask task, int value) {
		task.lastBytesRead = value;
		return value;
	}

}

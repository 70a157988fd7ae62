/*
 * Network task that sends its byte body as a form-encoded POST. openConnection configures the
 * inherited connection, sets the content type and the method, then opens the output stream and
 * writes the whole body. closeStreams closes that stream before the base class closes its own
 * streams.
 */
package app.de;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.OutputConnection;

/**
 * A network task that sends its body as an HTTP POST form request.
 */
public final class PostRequest extends NetworkTask {

	private OutputStream output;
	private final byte[] body;

	public PostRequest(String url,
			int s, NetworkType callback, byte[] body,
			ParserListener listener, int timoutInSeconds) {
		super(url,
				s, callback, listener, timoutInSeconds);
		this.body = body;
	}

	/**
	 * The body is written here but not flushed or closed; closeStreams closes it.
	 */
	public final void openConnection() throws IOException {
		HttpUtil.configure(connection, jadKeys);
		connection.setRequestProperty(
				"content-type",
				"application/x-www-form-urlencoded");
		connection.setRequestMethod("POST");
		output = ((OutputConnection) connection).openOutputStream();
		output.write(body);
	}

	public final void closeStreams() {
		ImageUtil.closeOutputStream(output);
		output = null;
		super.closeStreams();
	}
}

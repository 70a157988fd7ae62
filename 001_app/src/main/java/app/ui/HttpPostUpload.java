/*
 * Sends an HTTP POST body and reports progress to the owner as it writes. The body is either the
 * byte array given at construction or the contents of dataInput when that stream is set. transfer
 * sets the headers and method before opening the output stream, and closeStreams closes that
 * stream before the inherited cleanup.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public final class HttpPostUpload extends NetworkTask {
	private OutputStream output;
	private final byte[] payload;

	public HttpPostUpload(String serverUrl, int serverBufferSize,
			ReturnType returnType, byte[] payloadIn, Refreshable owner) {
		super(serverUrl, serverBufferSize, returnType, owner);
		this.payload = payloadIn;
	}

	/**
	 * Copies in 1024 byte blocks and reports code 115 with the running block count. The cancel
	 * flag is checked after each read, so a block read after cancellation is not written.
	 */
	private void copyStream(DataInputStream src) throws IOException {
		int len;
		int blocksWritten = 0;

		final int BUFFER_SIZE = 1024;
		byte[] tmpBuf = new byte[BUFFER_SIZE];
		while ((len = src.read(tmpBuf)) != -1 && !cancelled) {
			output.write(tmpBuf, 0, len);
			reportProgress(url, 115, ++blocksWritten);
		}
		dataInput = null;
	}

	public final void closeStreams() {
		StreamUtil.closeStream(output);
		output = null;
		super.closeStreams();
	}

	public final void transfer() throws IOException {
		HttpUtil.applyHeaders(connection, jadKeys);
		// POST
		connection.setRequestMethod(HttpConnection.POST);
		connection.setRequestProperty("Timeout", "100000");

		output = ((OutputConnection) connection).openOutputStream();
		Log.logLine("POSTTTTTTTTTTTTTTTTTTT");
		if (dataInput == null) {
			final int len = payload.length;
			// at least one byte per piece, so short payloads still advance
			final int PIECE_LEN = Math.max(1, len / 10);

			int pieceCounter = 0;

			int offset = 0;
			while (!cancelled && (offset < len)) {
				final int length = Math.min(len - offset, PIECE_LEN);
				Log.logLine("SIZEEEEEEEEEEEEE: " + length);
				output.write(payload, offset, length);
				reportProgress(url, 100,
						pieceCounter * 10);
				pieceCounter++;
				offset += length;
			}
		} else {
			copyStream(dataInput);
		}
	}

}

/*
 * Adapts a RingBuffer to the media SourceStream interface as a forward-only stream of unknown
 * length. Reads go to the buffer, and their counts are summed into the position that tell returns.
 * Seeking always throws, and close releases the buffer once, so later calls do nothing.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

public final class RingBufferSourceStream implements SourceStream {

	private RingBuffer buffer;
	private ContentDescriptor contentDescriptor;
	private long position;

	public RingBufferSourceStream(RingBuffer buffer, String contentType)
			throws IOException {
		this.buffer = buffer;
		this.contentDescriptor = new ContentDescriptor(contentType);
		this.position = 0;
	}

	public final ContentDescriptor getContentDescriptor() {
		return contentDescriptor;
	}

	public final long getContentLength() {
		// -1 reports the content length as unknown to the player.
		return -1;
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		int bytesRead = buffer.read(b, off, len);
		position += bytesRead;

		return bytesRead;
	}

	public final int getTransferSize() {
		return 1024;
	}

	public final long seek(long where) throws IOException {
		throw new IOException();
	}

	public final long tell() {
		return position;
	}

	public final int getSeekType() {
		return NOT_SEEKABLE;
	}

	public final Control[] getControls() {
		return null;
	}

	public final Control getControl(String controlType) {
		return null;
	}

	public final void close() throws IOException {
		if (buffer != null) {
			buffer.release();
			buffer = null;
		}
	}

}

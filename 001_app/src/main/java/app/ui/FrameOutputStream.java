package app.ui;

import java.io.IOException;
import java.io.OutputStream;

public final class FrameOutputStream extends OutputStream{
	private RecordStoreChunks assistant;
	/** Total number of bytes written, reported by toString. */
	private int index = 0;

    private int frameIndex = 0;
    private byte[] frameBuffer;

	public FrameOutputStream(RecordStoreChunks cassistant){
		this.assistant = cassistant;
		if(this.assistant != null)
			this.frameBuffer = new byte[this.assistant.recordLimit];
	}

	public final void write(int b) throws IOException {
		if (this.available() == 0){
			emitFrame(0 ,this.frameBuffer.length, false);
		}
		this.frameBuffer[this.frameIndex++] = (byte)b;
		this.index++;
	}

	/***  Writes <code>b.length</code> bytes from the specified byte array
	 * to this stream.
	 * @param b the data.
	 * @throws IOException if this stream is closed and some of the bytes
	 *                     in <code>b</code> are not delivered.
	 * @throws NullPointerException if <code>b</code> is <code>null</code>.
	 */
	public final void write(byte b[]) throws IOException {
		this.write(b, 0, b.length);
	}

	/**
	 *
	 * Writes <code>len</code> bytes from the specified byte array
	 * starting at offset <code>off</code> to this stream.
	 * @param b the data.
	 * @param off the start offset in the data.
	 * @param len the number of bytes to write.
	 * @throws IOException if this stream is closed and
	 *                     some of the <code>len</code> bytes are not
	 *                     delivered.
	 * @throws NullPointerException if <code>b</code> is <code>null</code>.
	 * @throws IndexOutOfBoundsException if <code>off</code> is negative,
	 *				 <code>len</code> is negative, or <code>off+len</code> is
	 *			 greater than the length of the array <code>b</code>.
	 */

	public final void write(byte b[], int off, int len) throws IOException{
		if (off < 0 || off > b.length || len < 0 ||
				off + len > b.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		}

		if (len == 0) return;

		if (this.available() >= len) { // Array passt rein
			System.arraycopy(b, off, this.frameBuffer, this.frameIndex, len);
			this.frameIndex += len;
			this.index += len;
			return;
		}

		for(int i = off; (this.frameBuffer != null && i < off + len); i+=0) {
			int write = Math.min(len - i + off, this.available());
			if (write > 0) {
				System.arraycopy(b, i, this.frameBuffer, this.frameIndex, write);
				this.frameIndex += write;
				this.index += write;
				i += write;
			}
			this.emitFrame( 0, this.frameIndex, false);
		}
		return;
	}

    /**
	 * Returns free space on current frame
	 */
	private int available() {
		if(this.assistant != null)
			return (this.assistant.recordLimit-this.frameIndex);
		else
			return 0;
	}

	/**
	 * Flushes this stream and forces any buffered output bytes
	 * to be written out.
	 */
	public final void flush()  throws IOException{
		this.emitFrame( 0, this.frameIndex, false);
	}

	/**
	 * Closes this stream and writes any buffered output bytes via the
	 * low-level stream.
	 */
	public final void close() throws IOException {
		if(this.frameIndex > 0)
			this.emitFrame(0, this.frameIndex, true);
		this.frameBuffer = null;
		this.assistant.flush();
		this.assistant = null;
	}

	/**
	 * Returns a string describing this stream for diagnostic reasons. This
	 * method returns <b>not</b> the data held in the stream itself (in con-
	 * trast to all other <code>toString</code> methods).
	 * @return a string describing this stream for diagnostic reasons.
	 */    public final String toString() {
		StringBuffer buf = new StringBuffer("CustomOutputStream[");
			buf.append(" assistant=");
			buf.append(this.assistant);
			buf.append(" index=");
			buf.append(this.index);
			buf.append(" frameIndex=");
			buf.append(this.frameIndex);
			buf.append(']');
			return buf.toString();
	}

	/**
	 * Hands the current frame to the assigned chunk writer and starts a new frame
	 * @param index buffer offset
	 * @param n buffer length
	 * @param end indicates last transfered frame
	 */
	private void emitFrame(int index, int n, boolean end) {
	if(this.assistant != null){ // es gibt einen Assistent
		this.assistant.write(this.frameBuffer, index, n, end);
		this.frameIndex = 0;
		this.frameBuffer = new byte[this.assistant.recordLimit];
	}
	}
}

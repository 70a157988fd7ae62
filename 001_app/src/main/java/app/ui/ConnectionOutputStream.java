package app.ui;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public final class ConnectionOutputStream extends OutputStream{
	private OutputStream out;
	private Connection connection;
	public ConnectionOutputStream(OutputStream out,Connection connection){
		this.out = out;
		this.connection = connection;
	}

	public final void write(int b) throws IOException {
		this.out.write(b);
	}

	/***  Writes <code>b.length</code> bytes from the specified byte array
	 * to this stream.
	 * @param b the data.
	 * @throws IOException if this stream is closed and some of the bytes
	 *                     in <code>b</code> are not delivered.
	 * @throws NullPointerException if <code>b</code> is <code>null</code>.
	 */
	public final void write(byte b[]) throws IOException {
		this.out.write(b);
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
	 */    public final void write(byte b[], int off, int len) throws IOException{
		this.out.write(b,off,len);
	}

	/**
	 * Flushes this stream and forces any buffered output bytes
	 * to be written out.
	 */    public final void flush() throws IOException {
		this.out.flush();
	}

	/**
	 * Closes the wrapped stream and its connection.
	 */    public final void close() throws IOException {
		this.out.close();
		this.connection.close();
		this.connection = null;
		this.out = null;
	}
	/**
	 * Returns the description of the wrapped stream.
	 * @return a string describing this stream for diagnostic reasons.
	 */    public final String toString() {
		return this.out.toString();
	}

}

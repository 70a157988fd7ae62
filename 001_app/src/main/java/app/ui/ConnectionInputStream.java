/*
 * Wraps an InputStream so that closing it also closes the Connection it came from, while reads and
 * available pass straight through.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

public final class ConnectionInputStream extends InputStream {
    private InputStream in;
    private Connection connection;

    public ConnectionInputStream(InputStream in, Connection connection) {
        this.in = in;
        this.connection = connection;
    }

    public final int read() throws IOException {
        return this.in.read();
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        return this.in.read(b, off, len);
    }

    public final int available() throws IOException {
        return this.in.available();
    }

    public final void close() throws IOException {
        this.in.close();
        // The stream is closed first and then the connection. Both references are dropped
        // afterwards, so this wrapper cannot be read again after close.
        this.connection.close();
        this.connection = null;
        this.in = null;
    }
}

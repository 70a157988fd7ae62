/*
 * Stores named entries as files under a directory whose URL is the inherited locator. setWriteMode
 * must run first, because both stream methods return null while the directory connection is null;
 * close drops that connection again. Each entry is reached by appending '/' and the entry name to
 * the locator.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileStorage extends ResourceLocator {

	/**
	 * With mustCreate set, a missing file is created before it is returned; otherwise the
	 * connection may point at a file that does not exist.
	 */
	private FileConnection openFile(final String filePath, final boolean mustCreate) throws IOException {
		FileConnection f = (FileConnection) Connector.open(new StringBuffer().append((String) super.locator).append('/').append(filePath).toString());
		if (mustCreate && !f.exists()) {
			f.create();
		}

		return f;
	}

	public FileStorage(final String path) {
		super(path);
	}

	public final void setWriteMode(final boolean create) throws IOException {
		this.connection = (FileConnection) Connector.open((String) super.locator);
		if (create && !this.connection.exists()) {
			this.connection.mkdir();
		}
	}

	public final void close() throws IOException {
		if (this.connection != null && this.connection.isOpen()) {
			((Connection) this.connection).close();
			this.connection = null;
		}
	}

	public final OutputStream openOutputStream(final Object object) throws Exception {
		ConnectionOutputStream out = null;
		if (this.connection != null && object != null) {
			FileConnection f = this.openFile(object.toString(), true);
			out = new ConnectionOutputStream(f.openOutputStream(), f);
		}
		return out;
	}

	public final InputStream openInputStream(final Object object) throws Exception {
		ConnectionInputStream in = null;
		if (this.connection != null && object != null) {
			FileConnection f = this.openFile(object.toString(), false);
			// A missing file yields null instead of an exception.
			if (f.exists()) {
				in = new ConnectionInputStream(f.openInputStream(), f);
			}
		}
		return in;
	}

	public final void deleteEntry(final Object entryId) throws Exception {
		Log.logLine(new StringBuffer().append("try to delete ").append(entryId).toString());

		// Opening with create set means a missing entry is first created and then deleted, so no
		// existence check is needed. This path does not depend on the directory connection.
		FileConnection f = openFile(entryId.toString(), true);
		Connection c = f;
		f.delete();
		c.close();
		Log.logLine(new StringBuffer().append(entryId).append(" deleted").toString());
	}

	/**
	 * Needs the directory connection opened by setWriteMode; after close the field is null.
	 */
	public final boolean isAvailable() {
		return this.connection.isOpen();
	}

	private FileConnection connection;
}

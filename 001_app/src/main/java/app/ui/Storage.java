package app.ui;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Generic interface to access all our storage possibilities (FileStorage,
 * RecordStoreStorage, ...
 *
 */
public interface Storage {

	/**
	 * Open output stream to specified item in implementation dependent manner
	 *
	 * @param id Implementation dependent
	 * @return Writeable OutputStream
	 */
	public OutputStream openOutputStream(Object id) throws Exception;

	/**
	 * Open input stream to specified item in implementation dependent manner
	 *
	 * @param id Implementation dependent
	 * @return Readable InputStream
	 */
	public InputStream openInputStream(Object id) throws Exception;

	/**
	 * Set the opened connection in writable mode
	 *
	 * @param append true will set append mode to true, false to false
	 * @throws Exception
	 */
	public void setWriteMode(boolean append) throws Exception;

	/**
	 * Check if the underlying StorageNG resource has been opened and is available
	 *
	 * @return TRUE if ready, false otherwise
	 */
	public boolean isAvailable();

	/**
	 * Closes the underlying resource.
	 *
	 * @throws Exception
	 */
	public void close() throws Exception;

	/**
	 * Deletes the StorageNgEntry indicated by given id.
	 *
	 * @param id The StorageEntry identifier.
	 * @throws Exception
	 */
	public void deleteEntry(Object id) throws Exception;

}

package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The StorageWrapper is used to store the address and the type of storage in
 * which we store the values.
 *
 */
public final class StorageWrapper {

	/**
	 * Whether this item has been stored.
	 */
	public boolean wasStored = false;

	/**
	 * Used to distinguish different types of storage itself (so it is not THE
	 * storage, but we can use different implementations).
	 */
	public String storageId;

	private String fileName;

	public String dir;

	/** the storage in itself. */
	public Storage storage;

	public StorageWrapper() {
	}

	/**
	 * Creates new Object.
	 *
	 * @param storageId String
	 */
	public StorageWrapper(String storageId, String fileName, String dir, Storage storage)
	{
		this();
		this.storageId = storageId;
		this.fileName = fileName;
		this.dir = dir;
		this.storage = storage;
	}

	/**
	 * Writes the id, file name and directory of this object.
	 *
	 * @param dos DataOutputStream
	 */
	public final void save(DataOutputStream dos) throws IOException {
		dos.writeUTF(storageId);
		dos.writeUTF(fileName);
		dos.writeUTF(dir);
	}

	/**
	 * Reads the id, file name and directory of this object.
	 *
	 * @param dis DataInputStream
	 * @throws IOException
	 */
	public final void load(DataInputStream dis) throws IOException {
		storageId = dis.readUTF();
		fileName = dis.readUTF();
		dir = dis.readUTF();
	}

	public final String toString() {
		StringBuffer buf = new StringBuffer(" StorageWrapper[");
		buf.append(" id=");
		buf.append(this.storageId);
		buf.append(" dir=");
		buf.append(this.dir);
		buf.append(" fileName=");
		buf.append(this.fileName);
		buf.append(" wasStored=");
		buf.append(this.wasStored);
		return buf.toString();
	}
}

/*
 * Turns a key and its chunk ids into bytes and back, as the key in UTF form, a count, then each id
 * as an int; recordId is not written.
 */
package app.de;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Index record of chunked data: its key and the record id of each chunk. */
public final class RecordKey {

	public String key;
	public int[] ids;
	public int recordId;

	public RecordKey() {
	}

	public RecordKey(String key, int[] ids) {
		this.key = key;
		this.ids = ids;
	}

	/**
	 * Key "a" with ids {5, 9} gives 15 bytes: 3 for the key, 4 for the count, 8 for the ids. An
	 * IOException yields null.
	 */
	public final byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeUTF(key);
			dos.writeInt(ids.length);
			for (int i = 0; i < ids.length; i++) {
				dos.writeInt(ids[i]);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			ImageUtil.closeOutputStream(dos);
		}
	}

	/**
	 * On truncated data the error is printed, not thrown; fields already read keep their values
	 * and unread ids stay 0.
	 */
	public final void deserialize(byte[] data) {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			key = dis.readUTF();
			ids = new int[dis.readInt()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = dis.readInt();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ImageUtil.closeInputStream(dis);
		}
	}
}

/*
 * Persists the entries map of an AbstractDataStorage as a single record store record and rebuilds
 * the map from one. The format is an int count followed, for each entry, by a UTF key, an int
 * child count and the UTF item text. size() writes this format and restore() reads it back.
 */
package app.de;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public final class RecordStorage extends AbstractDataStorage implements Storage {
  private boolean dirty = false;

  public RecordStorage(RecordStore recordStore) {
    super(recordStore);
  }

  /**
   * Rebuilds entries from record id as type 1 MenuItem nodes with id 0 that share this record
   * store. On a read error it logs and still returns this, holding the entries read up to that
   * point.
   */
  public Object restore(int id) {
    ByteArrayInputStream bytes = null;
    DataInputStream data = null;
    try {
      byte[] buf = recordStore.getRecord(id);
      bytes = new ByteArrayInputStream(buf);
      int entryCount = (data = new DataInputStream(bytes)).readInt();
      for (int i = 0; i < entryCount; i++) {
        String key = data.readUTF();
        int childCount = data.readInt();
        DataStorage entry = new DataStorage(recordStore,
                                            new MenuItem(0,
                                                         data.readUTF(),
                                                         (byte) 1,
                                                         false,
                                                         0));
        entries.put(key, entry);
        entry.childCount = childCount;
      }
    } catch (Exception e) {
      if (Debug.isDebug()) {
        Debug.logError("MusicStorage2.restoreStorage()", e);
      }
      e.printStackTrace();
    } finally {
      ImageUtil.closeInputStream(data);
      ImageUtil.closeInputStream(bytes);
    }
    return this;
  }

  // Writes all entries into a new record and returns the record id.
  public int size() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(bytes);
    try {
      // Keys must be Strings and each entry a DataStorage with non-null item text, otherwise the
      // casts or writeUTF throw.
      data.writeInt(entries.size());
      for (Enumeration e = entries.keys(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        DataStorage entry = (DataStorage) entries.get(key);
        data.writeUTF(key);
        data.writeInt(entry.childCount);
        data.writeUTF(entry.item.text);
      }
      byte[] buf = bytes.toByteArray();
      // Each call appends a new record rather than overwriting an earlier one.
      return recordStore.addRecord(buf, 0, buf.length);
    } finally {
      ImageUtil.closeOutputStream(data);
      ImageUtil.closeOutputStream(bytes);
    }
  }

  /**
   * A separator is written before every key, so keys 1 and "a" give "keys[, 1, a]", followed by
   * "key === entry" pairs.
   */
  public String toString() {
    Object[] keys = keys();
    StringBuffer buf = new StringBuffer("keys[");
    for (int i = 0; i < keys.length; i++) {
      buf.append(", ");
      if (keys[i] instanceof Integer) {
        buf.append(((Integer) keys[i]).intValue());
      } else {
        buf.append((String) keys[i]);
      }
    }
    buf.append("]");
    for (int i = 0; i < keys.length; i++) {
      buf.append(keys[i]).append(" === ").append(getEntry(keys[i]));
    }
    return buf.toString();
  }

  public boolean isDirty() {
    return dirty;
  }
}

package app.de;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Stores key-value pairs in a record store, one record per key. Each
 * record holds the key, the length of the data and the data.
 */
public final class KeyedRecordStorage extends AbstractDataStorage implements Storage {

    private Hashtable keyIndex = new Hashtable();

    private boolean enabled = true;

    /**
     * Creates a storage backed by the given record store.
     *
     * @param store the record store to back the storage
     */
    public KeyedRecordStorage(final RecordStore store) {
        super(store);
    }

    /**
     * Always returns 0.
     *
     * @return 0
     */
    public final int size() throws Exception {
        return 0;
    }

    /**
     * Rebuilds the key index from the record store, deleting older
     * records that share a key with a later one.
     *
     * @param requestedProperties not used
     * @return the key to record ID map
     */
    public final Object restoreStorage(final int requestedProperties) throws Exception {
        final Vector abandoned = new Vector();
        final RecordEnumeration en = recordStore.enumerateRecords(null, null, false);
        while (en.hasNextElement()) {
            final Integer id = new Integer(en.nextRecordId());
            final ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(id.intValue()));
            final DataInputStream dis = new DataInputStream(bais);
            try {
                // the record starts with its key
                final String key = dis.readUTF();
                // keep only the last of the records with the same key
                if (keyIndex.get(key) != null) abandoned.addElement(keyIndex.get(key));
                keyIndex.put(key, id);
            } catch (IOException e) {
                notifyError("InitStorage2.restoreStorage", new ErrorInfo(this, e, e.getMessage()));
                e.printStackTrace();
            } finally {
                ImageUtil.closeInputStream(dis);
                ImageUtil.closeInputStream(bais);
            }
        }
        en.destroy();

        // delete all the unreferenced entries (with keys that
        // were added twice or more)
        Enumeration e = abandoned.elements();
        while (e.hasMoreElements()) recordStore.deleteRecord((Integer) e.nextElement());

        return keyIndex;
    }

    /**
     * Reads the data saved under the given key.
     *
     * @param key key the data was saved with
     * @return the saved bytes or <em>null</em> if no data with the given key was found
     */
    public final byte[] getData(final String key) {
        byte[] data = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            Integer id = (Integer) keyIndex.get(key);
            if (id != null) {
                data = recordStore.getRecord(id.intValue());
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);
                dis.readUTF();
                data = new byte[dis.readInt()];
                dis.read(data);
            }
        } catch (Exception e) {
            notifyError("InitStorage2.getData", new ErrorInfo(this, e, e.getMessage()));
            e.printStackTrace();
        } finally {
            ImageUtil.closeInputStream(dis);
            ImageUtil.closeInputStream(bais);
        }
        return data;
    }

    /**
     * Saves the bytes under the given key, replacing any record saved
     * before with the same key.
     *
     * @param key key to save the data with
     * @param data bytes to be saved
     * @return the given data
     */
    public final byte[] putData(final String key, final byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // first check if there is already a record with this key
            Integer id = (Integer) keyIndex.get(key);
            if (id != null) {
                // if so, delete it before saving the record again
                int sizeB4 = recordStore.getRecordSize(id.intValue());
                recordStore.deleteRecord(id.intValue());
                sizeAvailable += sizeB4;
            }
            // write key first then data length and then data
            dos.writeUTF(key);
            dos.writeInt(data.length);
            dos.write(data);
            final byte[] abyt = baos.toByteArray();
            // now save it to the rms which will give it its record ID
            id = new Integer(recordStore.addRecord(abyt, 0, abyt.length));
            sizeAvailable -= abyt.length;
            keyIndex.put(key, id);
        } catch (Exception e) {
            notifyError("InitStorage2.putData", new ErrorInfo(this, e, e.getMessage()));
            e.printStackTrace();
        } finally {
            ImageUtil.closeOutputStream(dos);
            ImageUtil.closeOutputStream(baos);
        }
        return data;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void removeData(final Object key) {
        try {
            final Integer id = (Integer) keyIndex.get(key);
            if (id != null) {
                int n = id.intValue();
                int sizeB4 = recordStore.getRecordSize(n);
                recordStore.deleteRecord(n);
                sizeAvailable += sizeB4;
            }
            keyIndex.remove(key);
        } catch (Exception e) {
            notifyError("InitStorage2.removeData", new ErrorInfo(this, e, e.getMessage()));
            e.printStackTrace();
        }
    }
}

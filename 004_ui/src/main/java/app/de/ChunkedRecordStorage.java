package app.de;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ChunkedRecordStorage {

    private final String storeName;

    private RecordStore store;

    private final int chunkSize;

    private int freeSpace; // for main record store: descriptor records

    private Hashtable entries = new Hashtable();

    public ChunkedRecordStorage(final String storeName, final RecordStore store, final int chunkSize) {
        this.storeName = storeName;
        this.store = store;
        this.chunkSize = chunkSize;
        loadIndex();
    }

    /**
     * Deletes all chunk stores and recreates the index record store.
     */
    public final RecordStore reopen() {
        for (Enumeration e = entries.keys(); e.hasMoreElements();) {

            final RecordKey key = (RecordKey) entries.get(e.nextElement());

            final String storeNamePrefix = key.key;

            for (int i = 0, n = key.ids.length; i < n; i++) {
                RecordStores.deleteStore(storeNamePrefix + "-0" + i);
            }
        }
        entries.clear();
        // now remove the main RecordStore file
        RecordStores.closeStore(store);
        RecordStores.deleteStore(storeName);
        // and reopen it anew
        store = RecordStores.openStore(storeName);
        try {
            freeSpace = store.getSizeAvailable();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        return store;
    }

    /**
     * Saves the data in chunks, one record store per chunk, and adds a
     * record describing the chunks to the index store. If saving fails,
     * the chunks already added are deleted.
     *
     * @param key name of the stored data
     * @param data the data to be saved
     * @return <em>true</em> if store has succeeded, <em>false</em> otherwise
     */
    public final boolean saveChunked(final String key, final byte[] data) {

        boolean isStored = true;

        int recordId = -1;
        int length = data.length;
        int offsetStart = 0;
        int offsetLen;
        int i = 0;

        int[] ids = new int[length / chunkSize + ((length % chunkSize > 0) ? 1 : 0)];
        // break it up into equal chunks and save them
        // one by one into a separate record store for
        // each of the chunks
        RecordStore store;
        while (offsetStart < length) {
            store = RecordStores.openStore(key + "-0" + i);
            if (store == null) {
                isStored = false;
                deleteChunks(key, i);
                break;
            }
            try {
                offsetLen = (length - offsetStart >= chunkSize) ? chunkSize : (length - offsetStart);
                recordId = store.addRecord(data, offsetStart, offsetLen);
                ids[i] = recordId;
                offsetStart += offsetLen;
            } catch (RecordStoreException ex) {
                isStored = false;
                deleteChunks(key, i);
                ex.printStackTrace();
                break;
            } finally {
                RecordStores.closeStore(store);
            }
            i++;
        }
        if (isStored) {
            // now save the index record saying that we've
            // finished adding the chunks and info about where they're at
            final RecordKey rk = new RecordKey(key, ids);
            final byte[] abytRecord = rk.serialize();
            length = abytRecord.length;
            i = ids.length;
            if (freeSpace >= length) {
                try {
                    recordId = this.store.addRecord(abytRecord, 0, length);
                    freeSpace -= length;
                    rk.recordId = recordId;
                    entries.put(rk.key, rk);
                } catch (RecordStoreException ex) {
                    isStored = false;
                    deleteChunks(key, i);
                    ex.printStackTrace();
                }
            } else {
                isStored = false;
                deleteChunks(key, i);
            }
        }
        return isStored;
    }

    /**
     * Loads all chunks of the given data into a single array of <b>byte</b>s.
     *
     * @param key name of the stored data
     * @return the data previously saved with {@link #saveChunked}, or <em>null</em> if the key is unknown
     */
    public final byte[] loadChunked(final String key) {

        byte[] data = null;
        final Object obj = entries.get(key);
        if (obj != null) {
            final RecordKey rk = (RecordKey) obj;
            // get the extra record describing the saved chunk
            final int[] ids = rk.ids;
            int n = ids.length;
            final Object chunks[] = new Object[n];
            final String storeNamePrefix = rk.key;
            RecordStore store;
            for (int i = 0; i < n; i++) {
                String recordStoreName = storeNamePrefix + "-0" + i;
                store = RecordStores.openStore(recordStoreName);
                if (store != null) {
                    try {
                        chunks[i] = store.getRecord(ids[i]);
                    } catch (final RecordStoreException ex) {
                        ex.printStackTrace();
                    } finally {
                        RecordStores.closeStore(store);
                    }
                }
            }
            data = concatChunks(chunks);
        }
        return data;
    }


    private void loadIndex() {
        entries.clear();
        RecordEnumeration en = null;
        try {
            freeSpace = store.getSizeAvailable();
            for (en = store.enumerateRecords(null, null, false); en.hasNextElement();) {
                final int recordId = en.nextRecordId();
                final byte[] abyt = store.getRecord(recordId);
                final RecordKey key = new RecordKey();
                key.deserialize(abyt);
                key.recordId = recordId;
                entries.put(key.key, key);
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            if (en != null) {
                en.destroy();
            }
        }
    }

    /**
     * Concatenates chunks of data for the same record store.
     *
     * @param chunks chunks to be concatenated
     * @return the concatenated chunks as bytes
     */
    private static byte[] concatChunks(final Object chunks[]) {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] data = null;
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < chunks.length; i++)
                dos.write((byte[]) chunks[i]);
            data = baos.toByteArray();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            ImageUtil.closeOutputStream(dos);
            ImageUtil.closeOutputStream(baos);
        }
        return data;
    }

    /**
     * Deletes the first chunk record stores of the given data.
     *
     * @param storeNamePrefix name of the stored data
     * @param n number of chunk record stores to delete
     */
    private static void deleteChunks(final String storeNamePrefix, final int n) {
        for (int i = 0; i < n; i++) {
            RecordStores.deleteStore(storeNamePrefix + "-0" + i);
        }
    }
}

package app.de;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Storage for temporary data. Without a {@link ChunkedRecordStorage} the
 * data is kept in the record store, one record per key; otherwise it is
 * saved in chunks through the chunked storage. When there is not enough
 * space, the storage is deleted and created anew.
 */
public final class TempStorage extends AbstractDataStorage {

    private Hashtable entries2 = new PropertyTable();

    private ChunkedRecordStorage store = null;

    /**
     * Creates a new storage for temporary data.
     *
     * @param recordStore the record store to back the storage
     * @param chunked the chunked storage to use, or <em>null</em> to keep the data in the record store
     */
    public TempStorage(final RecordStore recordStore, final ChunkedRecordStorage chunked) {
        super(recordStore);
        this.store = chunked;
    }

    public final int size() throws Exception {
        throw new RuntimeException("Method storeData() not yet implemented.");
    }

    /**
     * Stores bytes under the given key. If there is not enough space,
     * the storage is reset first (or after a failed chunked save).
     *
     * @param key key to save the data with
     * @param data bytes to be saved
     * @return <em>true</em> if the data was saved
     */
    public final boolean putData(final String key, final byte[] data) throws Exception {
        boolean statusOK = true;
        if (store == null) {
            Integer id;
            if (sizeAvailable < data.length) {
                reopen();
            }
            int recordId = recordStore.addRecord(data, 0, data.length);
            sizeAvailable -= data.length;
            id = new Integer(recordId);
            entries2.put(key, id);

        } else {
            statusOK = store.saveChunked(key, data);
            if (!statusOK) reopen();
        }
        return statusOK;
    }

    /**
     * Loads the bytes saved under the given key.
     *
     * @param key the record key
     * @return the binary data read from storage, or <em>null</em> if not found
     */
    public final byte[] getData(final String key) {
        byte[] data = null;
        if (store == null) {
            Integer recordID = (Integer) entries2.get(key);
            if (recordID != null) try {
                data = recordStore.getRecord(recordID.intValue());
            } catch (Exception e) {
                notifyError("TempStorage.getBytes", new ErrorInfo(this, e, e.getMessage()));
                e.printStackTrace();
            }
        } else {
            data = store.loadChunked(key);
        }
        return data;
    }

    public final RecordStore reopen() {
        RecordStore rs = recordStore;
        if (store == null) {
            entries2.clear();
            try {
                RecordStores.closeStore(recordStore);
                String id = "TempDataStorage";
                RecordStores.deleteStore(id);
                rs = recordStore = RecordStores.openStore(id);
                sizeAvailable = recordStore.getSizeAvailable();
            } catch (Exception e) {
                logError("TempStorage.freeMem", e);
            }
        } else {
            rs = recordStore = store.reopen();
        }
        return rs;
    }

}

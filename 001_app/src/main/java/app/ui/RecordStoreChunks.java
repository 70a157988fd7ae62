/*
 * Keeps an ordered list of RmsItem entries that point at records spread over record stores named
 * prefix plus a number. Reads walk this list with a cursor that can be marked and rewound, opening
 * and closing the named store for each record. Writes append chunks to the current store, track
 * its free space, and add an entry for each stored piece. flush hands the list and the current
 * store number to the listener.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

// chunks reader and writer for RMS blocks:
public final class RecordStoreChunks {

    /**
     * Name under which the records are handed to the listener
     */
    public String storeName;
    /**
     * RMS layer listener:
     */
    public RecordStoreStorage listener;
    /**
     * RmsItem entries in write order; the read cursor indexes into this list.
     */
    private final Vector records;
    /**
     * Both indexes start at 0; mark saves the cursor and resetToMark restores it.
     */
    private int markIndex, currentIndex;
    public final int recordLimit;
    private String prefix;
    
    /**
     * Stays -1 unless passed to the four-argument constructor.
     */
    public long timestamp;
    public final boolean shared;
    // write attributes:
    public int recordNumber;
    /**
     * A value of -1 means the current store's free space is not measured yet, and 0 means it is
     * full.
     */
    private int remainingBytes;



    private RecordStoreChunks(Vector recs, boolean shared, int recordLimit) {
        super();
        timestamp = -1L;
        // Public and used in store names, so a caller that never sets it writes to prefix followed
        // by "-2147483648".
        recordNumber = Integer.MIN_VALUE;
        remainingBytes = -1;
        markIndex = currentIndex = -1;
        this.records = recs;
        this.shared = shared;
        this.recordLimit = recordLimit;
        currentIndex = markIndex = 0;
    }

    public RecordStoreChunks(String prefix, int limit) {
        this(new Vector(), true, limit);
        this.prefix = prefix;
    }

    public RecordStoreChunks(Vector recs, boolean shared, long timestamp, int limit) {
        this(recs, shared, limit);
        this.timestamp = timestamp;
    }
    
    public final void resetToMark() {
        currentIndex = markIndex;
    }
    
    public final void mark() {
        markIndex = currentIndex;
    }

    /**
     * Read current index's record
     * 
     * @return current byte[]
     */
    public final byte[] readCurrent() {
        // Returns null when the cursor is out of range, the store cannot be opened, or reading
        // fails; the store is closed in every case where it was opened.
        if (this.records != null && currentIndex < records.size() && currentIndex > -1) {
            RmsItem item = (RmsItem) records.elementAt(currentIndex);
            RecordStore src;
            if ((src = RecordStoreUtils.openStore(item.name)) != null) {
                try {
                    return src.getRecord(item.recordId);
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                
                } finally {
                    RecordStoreUtils.closeStore(src);
                }
            } 
        }
        return null;
    }

    /**
     * Advance to next record (if any) stored in the list and return its value
     * as the byte array
     * 
     * @return next byte[]
     */
    public final byte[] readNext() {
        // Advances only if another entry exists, so at the last entry it returns that record
        // again.
        if (records != null && currentIndex + 1 < records.size()) {
            currentIndex++;
        } 
        return readCurrent();
    }

    /**
     * write a block of data to RecordStore
     * 
     * @param buffer
     *            data
     * @return true if successfull
     */

    public final boolean write(byte[] buffer, int off, int len, boolean last) {
        if (buffer == null) {
            throw new NullPointerException();
        }
        // off must not be negative and len must be smaller than buffer.length.
        if ((off<0) || (len>=buffer.length)){ 
        	throw new ArrayIndexOutOfBoundsException();
        }
        boolean result = false;

        // Any failure while writing is logged and reported as false.
        try {
            result = writeChunk(buffer, off, len);
        } catch (Exception ex) {
            ex.printStackTrace();
        } 
        return result;
    }

    // write a chunk of data into RMS, into stores named prefix plus record number
    private boolean writeChunk(byte[] content, int off, int len) throws RecordStoreException {
          RecordStore store;
          boolean done = false;
          
        while (!done) {
                if ((store = RecordStoreUtils.openStore(prefix+recordNumber)) != null) {
                    // measure free space of the store, keeping a reserve
                    if (remainingBytes == -1) {
                        // Free space is measured once per store, keeping back 1024 bytes.
                        remainingBytes = store.getSizeAvailable() - 1024;
                    }

                    // no space left
                    if (remainingBytes == 0) {
                    	RecordStoreUtils.closeStore(store);
                        throw new RecordStoreFullException();
                    }
                    // A chunk that fits is stored whole. Otherwise the part that fits is stored,
                    // off and len advance, and remainingBytes drops to 0, so with 500 free and len
                    // 800, 500 bytes are stored and the next pass throws RecordStoreFullException.
                    if (len <= remainingBytes) {
						int recordId = 0;
						recordId = store.addRecord(content, off, len);

                        records.addElement(new RmsItem(
                                prefix, prefix+recordNumber, recordId, len));
                        remainingBytes -= len;
                        currentIndex++;
                        done = true;

                    } else if (len > remainingBytes) {
						int recordId = 0;

                        recordId = store.addRecord(content, off, remainingBytes);
						records.addElement(new RmsItem(
                                prefix, prefix+recordNumber, recordId, len));
                        len -= remainingBytes;
                        off += remainingBytes;
                                               
                        remainingBytes = 0;
                        currentIndex++;
                    } else {
                        recordNumber++;
                        remainingBytes = -1;
                    }
                }
                // Closes the store after every pass of the loop.
                RecordStoreUtils.closeStore(store);
            }

        return done;
    }

    public final void flush() {
        if (listener != null) {
            // Does nothing when no listener is set.
            listener.putRecords(storeName, records, recordNumber);
        }
    }


}

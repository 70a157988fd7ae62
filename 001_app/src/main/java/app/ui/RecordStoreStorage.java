/*
 * Storage backed by one MIDP RecordStore, holding named entries split into RmsItem chunks. An
 * index mapping each name to its Vector of chunks lives in one header record: int version, int
 * entry count, then for each entry its UTF name, chunk count and each chunk's own serialized form.
 * setWriteMode opens the store and rebuilds the index from the first enumerated record, releasing
 * the chunks of every other record and deleting it. Streams read or write entries through
 * RecordStoreChunks; this object is the output writer's listener, and putRecords adds an entry and
 * rewrites the header.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreStorage extends ResourceLocator {
	
    private RecordStore recordStore;
    private Hashtable records = null;
    /**
     * Static, so every instance releases chunks through the same cleaner.
     */
    private static final RmsCleaner cleaner = new RmsCleaner(); 
	private DefaultPort dataCache = null;
	
    
    /**
     * Stays -1 until a header is read or written; saveRecords deletes the old header only when
     * this is above 0.
     */
    private int mainRecordId = -1;
    /**
     * Stays Integer.MIN_VALUE until a header is read or putRecords sets it, and openOutputStream
     * passes it on as recordNumber.
     */
    private int version = Integer.MIN_VALUE;
	
    public RecordStoreStorage(String recordName) {
        super(recordName);
		
    }
    
    /**
     * Created on first use, one per storage; both stream kinds take their port from it.
     */
    public final Tag getDataCache() {
		if(dataCache==null) dataCache = new DefaultPort();
		
		return dataCache;
		
    }
    
    /**
     * The flag is the createIfNecessary argument of openRecordStore, so false fails on a missing
     * store instead of opening read-only. Every call reloads the index from the store, replacing
     * the table held in memory.
     */
    public final void setWriteMode(final boolean writeable) throws Exception {
        this.recordStore = RecordStore.openRecordStore((String)this.locator, writeable);
        if (this.recordStore != null) {
            this.loadRecords();
			
        }
        else {
            throw new RuntimeException("RecordStore " + this.locator + " can't be created/opened ");
			
        }
    }
    
    /**
     * Clearing the index means lookups find nothing and isAvailable returns false until
     * setWriteMode opens the store again.
     */
    public final void close() throws RecordStoreException {
        if (this.recordStore != null) {
            this.recordStore.closeRecordStore();
            this.recordStore = null;
            this.records.clear();
			
        }
    }
    
    /**
     * Get record size in bytes.
     */
    public final long getRecordSize(final Object o) throws Exception {
		// The size is the sum of chunk sizes, looked up by o.toString(); chunks of 512, 512 and
		// 100 bytes give 1124. An unknown name throws IllegalArgumentException.
		long size = 0;
		Vector rmsChunks;
		
        rmsChunks = (Vector)this.records.get(o.toString());
		
		if(rmsChunks==null) 
			throw new IllegalArgumentException("RECORDSIZE:There no such record requested by " +o);
		
		//Compute record size
		Enumeration iter = rmsChunks.elements();
		while(iter.hasMoreElements()) {
			RmsItem chunk = (RmsItem)iter.nextElement();
			size = size + chunk.size;	
			
		}
		
		return size;
		
    }
    
    public final void deleteEntry(final Object obj) throws Exception {
		Vector rmsChunks;
		
        // The lookup uses obj itself, not its toString, so callers must pass the String name.
        rmsChunks = (Vector)records.get(obj);
		
		if(rmsChunks==null) 
			throw new IllegalArgumentException("DELETE:There is no such record requested by " +obj);
		
		// Chunks are released before the entry leaves the index, and the header is then rewritten
		// so the removal persists.
		cleaner.cleanup(rmsChunks);
		records.remove(obj);
		
		Log.logLine("deleteRecord " +obj);
		
		//Re-save entries
		saveRecords();
		
    }
    
    /**
     * Nothing is added to the index here; the entry appears only when the chunk writer reports
     * back to this listener. The current version is passed on as recordNumber.
     */
    public final OutputStream openOutputStream(final Object o) {
        final String str = String.valueOf(o);
        final RecordStoreChunks chunks = new RecordStoreChunks((String)super.locator, 
															  ((DefaultPort)getDataCache()).getPort());
        chunks.storeName = str;
        chunks.recordNumber = this.version;
        chunks.listener = this;
        return new FrameOutputStream(chunks);
		
    }
    
    public final InputStream openInputStream(final Object o) throws Exception {
		// A missing entry returns null instead of throwing; DataStorageRoot.readBoot treats null
		// as no boot sector.
		if (this.records.get(o.toString()) == null) {
			return null;
		}
		final long totalSize = this.getRecordSize(o);
        final Vector vector = (Vector)this.records.get(o.toString());
        final RecordStoreChunks rmsChunks = new RecordStoreChunks(vector, true, totalSize, 
																  ((DefaultPort)getDataCache()).getPort());
        return new CustomInputStream(rmsChunks);
		
    }
    
    /**
     * Serializes the index in header format and commits only if serialization succeeded, so a
     * failed write leaves the stored header unchanged.
     */
    private void saveRecords() {
        DataOutputStream dos = null;
        ByteArrayOutputStream baos = null;
        byte[] array;
        boolean b = true;
		
		//Serialize records to byte array 	
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
			
            dos.writeInt(this.version);
            dos.writeInt(this.records.size());
			
            final Enumeration keys = this.records.keys();
			
            while (keys.hasMoreElements()) {
                final String str = (String)keys.nextElement();
                final Vector v = (Vector)this.records.get(str);
                dos.writeUTF(str);
                dos.writeInt(v.size());
				
                final Enumeration elements2 = v.elements();
				
                while (elements2.hasMoreElements()) {
                    ((RmsItem)elements2.nextElement()).write(dos);
					
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            b = false;
			
        }
        finally {
            array = baos.toByteArray();
            StreamUtil.closeStream(dos);
			
        }
		
		//If OK - commit changes to storage
        if (b) {
            try {
                final int mainRecordId = this.mainRecordId;
                // The new header is added before the old one is deleted, so a failed add leaves
                // the old header in place. If the delete fails, two headers remain, and the next
                // loadRecords keeps whichever it enumerates first and removes the others.
                this.mainRecordId = this.recordStore.addRecord(array, 0, array.length);
                if (mainRecordId > 0) {
                    this.recordStore.deleteRecord(mainRecordId);
					
                }
            }
            catch (InvalidRecordIDException e2) {
                e2.printStackTrace();
				
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
				
            }
        }
    }
    
    /**
     * Parses one header-format record into the given table and returns its version. Each name is
     * used both as the key and as the RmsItem constructor argument, and a repeated name replaces
     * the earlier one.
     */
    private static int readRecords(final byte[] buf, final Hashtable hashtable) throws IOException {
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buf);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        final int version = dataInputStream.readInt();
        final int count = dataInputStream.readInt();
			
        for (int i = 0; i < count; i++) {
            final String utf = dataInputStream.readUTF();
            final int chunkCount = dataInputStream.readInt();
            final Vector<RmsItem> vector = new Vector<RmsItem>();
				
            for (int j = 0; j < chunkCount; ++j) {
                final RmsItem e = new RmsItem(utf);
                e.read(dataInputStream);
					
                vector.addElement(e);
					
            }
				
            hashtable.put(utf, vector);
				
        }
		
        StreamUtil.closeStream(byteArrayInputStream);
		
        return version;
    }
    
    private void loadRecords() throws Exception {
		
        this.records = new OrderedHashtable();
		
        boolean first = false;
		
        // Enumerates with no filter or comparator; the first record returned is taken as the
        // header and every later one is treated as outdated.
        final RecordEnumeration enumerateRecords = this.recordStore.enumerateRecords(null, null, false);
		
        while (enumerateRecords.hasNextElement()) {
				
            final int nextRecordId = enumerateRecords.nextRecordId();
				
            if (!first) {
				//Read list of entries in header record
                first = true;
				this.mainRecordId = nextRecordId;
                this.version = readRecords(this.recordStore.getRecord(nextRecordId), this.records);
					
            }
            else {
				//Cleanup unreferenced entries
                final Hashtable table = new Hashtable();
                readRecords(this.recordStore.getRecord(nextRecordId), table);
					
                final Enumeration keys = table.keys();
					
                while (keys.hasMoreElements()) {
						
                    final Vector v = (Vector)table.get((String)keys.nextElement());
						
					cleaner.cleanup(v);
						
                }
					
                this.recordStore.deleteRecord(nextRecordId);
					
            }
        }
		
        enumerateRecords.destroy();
			
    }
	
    /**
     * A null or empty vector leaves the index unchanged, but the version is still updated and the
     * header rewritten; an existing name is replaced.
     */
    public final void putRecords(String name, Vector vector, int version) {
        this.version = version;
        if (vector != null && vector.size() > 0) {
            this.records.put(name, vector);
			
        }
        this.saveRecords();
    }
    
    /**
     * True from setWriteMode until close.
     */
    public final boolean isAvailable() {
        if (this.recordStore != null) {
            return true;
        }
        return false;
    }
}

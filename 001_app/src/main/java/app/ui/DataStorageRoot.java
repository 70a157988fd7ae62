/*
 * Lazily created singleton that tracks named storages as StorageWrapper entries and persists that
 * table as a "boot_sector" stream inside the storage opened under the name "Boot". The constructor
 * first wipes all record stores if the settings ask for a reset, then readBoot rebuilds the table
 * from the saved boot sector. getOrCreateEntry hands out wrappers and opens a storage on first
 * use. close and save rewrite the whole boot sector as an int count followed by each wrapper's own
 * serialized form, so readBoot and save must keep that layout in step.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class DataStorageRoot extends BaseManager {
	
	/**
	 * Built in the constructor, where it is consulted once to decide on a reset.
	 */
	public StorageSettings settings = null;
	private static DataStorageRoot instance = null;
	/**
	 * Maps each wrapper's storageId to the wrapper and is filled by readBoot and getOrCreateEntry.
	 */
	private Hashtable entries = new Hashtable();	
	
	
	private DataStorageRoot(Storage boot) {
		super(boot);
		
		settings = new StorageSettings();
		
		//Remove all saved stores when the settings ask for a reset
		boolean reset = settings.needsReset();
		// The wipe runs before readBoot, so the entry table is built only after any reset.
		if(reset) RecordStoreUtils.deleteAllStores();

		//Read all storages control information
		readBoot();
		
		Log.logLine("+++++++++ DataStorageRoot created +++++++");
		
		if(Log.isDebugOn()) 
			Log.logLine("DataStorageRoot constructed");
		
	}
	
	/**
	 * Synchronized, so two first callers cannot build two roots. The Boot storage is opened before
	 * the constructor runs and is handed to BaseManager.
	 */
	public static synchronized DataStorageRoot getInstance() {
		if (instance == null) {
            instance = new DataStorageRoot(StorageFactory.openStorage("Boot"));	 
		}
		
        return instance;
	} 
	
    /**
     * With release false nothing happens. With true, each key whose value is a Readiness gets an
     * entry registered and, if it is ready, has createValue run. save(true) then writes the boot
     * sector, closes every wrapped storage and empties the table. A failure anywhere is reported
     * through notifyError and stops the loop.
     */
    public final void close(final boolean release) {
        if (release) {
            try {
                final Object[] value = this.keys();
                for (int i = 0; i < value.length; ++i) {
                    final Object value2 = this.lookup(value[i]);
                    if (value2 instanceof Readiness) {
                        // The returned wrapper is not used; the call only makes sure the key has
                        // an entry, so that entry is written by save.
                        this.getEntry(value[i].toString());
                        if (((Readiness)value2).isReady()) {
                            ((BaseManager)value2).createValue();
                        }
                    }
                }
                this.save(true);
            }
            catch (Exception ex) {
                this.notifyError("DataStorageRoot.close ", new ErrorInfo(this, ex, ex.getMessage()));
                ex.printStackTrace();
				
            }
        }
    }
    
    /**
     * The steps run in a fixed order: delete the old "Boot" entry, close the context, reopen it
     * writable (which reloads its record index), then write. Each of the first three steps
     * swallows its own exception, so a missing old entry does not stop the rewrite. Passing b as
     * true also closes each wrapper's storage and clears the table afterwards.
     */
    public final void save(final boolean b) {
        try {
            context.deleteEntry("Boot");
			
        }
        catch (Exception ex) {
            ex.printStackTrace();
			
        }
        
        try {
            this.context.close();
			
        }
        catch (Exception ex) {
            ex.printStackTrace();
			
        }
        
		
        try {
			this.context.setWriteMode(true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
			
        }
        
        DataOutputStream dataOutputStream = null;
        try {
			dataOutputStream = new DataOutputStream(this.context.openOutputStream("boot_sector"));
            
            Log.logLine("<<<**********************************");
            
            // Layout: int count, then each wrapper's save output; readBoot reads the same order
            // back.
            dataOutputStream.writeInt(this.entries.size());
            final Enumeration elements = this.entries.elements();
			
            while (elements.hasMoreElements()) {
                final StorageWrapper wrapper = (StorageWrapper)elements.nextElement();
                wrapper.save(dataOutputStream);
                
                Log.logLine("Saving="+wrapper.toString());
                
                if (b) {
                    wrapper.storage.close();
					
                }
            }
            
            Log.logLine("**********************************>>>");
        }
        catch (Exception ex) {
            this.notifyError("DataStorageRoot.save() ", new ErrorInfo(this, ex, ex.getMessage()));
            ex.printStackTrace();
			
        }
        finally {
            // This runs even after a failed write, so with b true the table is emptied even if
            // only part of it was saved.
            StreamUtil.closeStream(dataOutputStream);
            if (b) {
                this.entries.clear();
				
            }
        }
    }
    
    
    public final Object createValue() throws Exception {
        throw new RuntimeException("Method storeData() not yet implemented.");
    }
    
    /**
     * Uses the one string as key, name and locator, and always registers the wrapper.
     */
    public final StorageWrapper getEntry(final String s) {
        return this.getOrCreateEntry(s, s, s, true);
    }
    
    /**
     * An existing wrapper is marked wasStored, and a missing one is created with a newly opened
     * storage found by locator. When b is false, a new wrapper is not kept, so the next call opens
     * the storage again. The lookup uses key but the table is filled under storageId, so the two
     * must match for later lookups to succeed. A closed context is reopened writable here as a
     * side effect.
     */
    public final StorageWrapper getOrCreateEntry(final String key, final String name, final String locator, boolean b) {
        StorageWrapper wrapper = (StorageWrapper)this.entries.get(key);
        if (wrapper == null) {
            wrapper = new StorageWrapper(key, name, locator, StorageFactory.openStorage(locator));
        }
        else {
            wrapper.wasStored = true;
        }
		
        if (this.context != null && !this.context.isAvailable()) {
            try {
                this.context.setWriteMode(true);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (b) {
            this.entries.put(wrapper.storageId, wrapper);
        }
        return wrapper;
    }
    
    /**
     * Opens the context writable before reading. Each loaded wrapper reopens its storage from its
     * dir field. On an exception the error goes to notifyError and reading stops, but entries
     * already read stay in the table.
     */
    public final void readBoot() {
        DataInputStream dataInputStream = null;
        try {
        	this.context.setWriteMode(true);
            final InputStream inputStream = this.context.openInputStream("boot_sector");
            // A null stream means no boot sector has been saved yet, so the table stays empty.
            if (inputStream != null) {
                dataInputStream = new DataInputStream(inputStream);
                final int count = dataInputStream.readInt();
                
                Log.logLine("()()()()()()()()()()()()()()()()()");
                for (int i = 0; i < count; ++i) {
                    final StorageWrapper w = new StorageWrapper();
                    w.load(dataInputStream);
                                       
                    Log.logLine("ReadBoot="+w.toString());                    
                    w.storage = StorageFactory.openStorage(w.dir);
                    this.entries.put(w.storageId, w);
                }
            }
        }
        catch (Exception ex) {
            this.notifyError(" DataStorageRoot.readBoot() ", new ErrorInfo(this, ex, ex.getMessage()));
            ex.printStackTrace();
            return;
        }
        finally {
            StreamUtil.closeStream(dataInputStream);
        }
    }
	 
    /**
     * Clears only the static reference, so the next getInstance builds a new root and reopens
     * Boot, while this object keeps its state.
     */
    public final void resetInstance() {
        this.instance = null;
		
    }    
}

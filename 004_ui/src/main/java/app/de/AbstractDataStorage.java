/*
 * Base for storages that keep child result lists in a key-indexed table over an optional RMS
 * record store, reading the store's free space once at construction. Errors are logged in debug
 * mode and then passed to every registered UiManager, which shows them. Listeners sit in one
 * static list shared by all storages. Subclasses supply size().
 */
package app.de;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public abstract class AbstractDataStorage implements ResultList {
	
	/**
	 * Shared by every storage instance; addListener skips null, so notifyError can cast each
	 * element without checking.
	 */
	public static Vector listeners = new Vector();
	
    public RecordStore recordStore;
    
	/** Stored entries by key */
    public Hashtable entries = new Hashtable();
    
    public int sizeAvailable;

	public static final void addListener(UiManager listener) {
		if (listener != null)
			listeners.addElement(listener);
	}
	
	public final void notifyError(String info, ErrorInfo e) {
		logError(info, e.throwable);
		Enumeration en = AbstractDataStorage.listeners.elements();
		while (en.hasMoreElements()) {
			((UiManager)en.nextElement()).showError(e);
		}
	}
	
	public final void logError(String key, Throwable t) {
		if (Debug.isDebug())  {
			Debug.logError(key, t);
		}
	}
	
	public AbstractDataStorage(RecordStore recordStore) {
		this.recordStore = recordStore;
		if (recordStore != null) {
			try {
				// Read only here, so it is a snapshot taken at construction time.
				this.sizeAvailable = recordStore.getSizeAvailable();
			} catch(RecordStoreNotOpenException e) {
				// The storage reports itself as the error source while still being constructed.
				notifyError("AbstractDataStorage ", new ErrorInfo(this, e, e.getMessage()));
				e.printStackTrace();
			}
		}
	}
	
    public final void putEntry(Object key, ResultList value) {
        entries.put(key, value);
    }    

	public final ResultList getEntry(Object key) {
        return (ResultList) entries.get(key);
    }

    public final ResultList removeEntry(Object key) {
        return (ResultList) entries.remove(key);
    }
    
	public final Object[] keys() {
		Object[] array = new Object[entries.size()];
		int i = 0;
		// Keys are copied in the table's own enumeration order, which is unspecified.
		for (Enumeration e = entries.keys(); e.hasMoreElements();i++) {
			array[i] = e.nextElement();
		}
		return array;
	}

	public abstract int size() throws Exception;
}

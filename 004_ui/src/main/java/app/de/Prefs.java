package app.de;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Registry of the record store backed storages: the open storages by key,
 * the descriptors of their record stores and the settings.
 */
public final class Prefs {

	private static Prefs instance;

	public SettingsStore settings;
	private Hashtable storages = new Hashtable();
	private Hashtable descriptors = new Hashtable();
	private RecordStore index;

	private Prefs() {
		settings = new SettingsStore("Settings");
		index = RecordStores.openStore("Registry");
		RecordEnumeration en = null;
		try {
			en = index.enumerateRecords(null, null, false);
			while (en.hasNextElement()) {
				int id = en.nextRecordId();
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(index.getRecord(id)));
				StoreDescriptor d = new StoreDescriptor();
				d.readFields(dis);
				d.recordId = id;
				descriptors.put(d.rmsName, d);
				ImageUtil.closeInputStream(dis);
			}
		} catch (Exception e) {
			Debug.logError("Prefs", e);
		} finally {
			if (en != null) {
				en.destroy();
			}
		}
	}

	public static final Prefs getInstance() {
		if (instance == null) {
			instance = new Prefs();
		}
		return instance;
	}

	public final AbstractDataStorage get(Object key) {
		return (AbstractDataStorage) storages.get(key);
	}

	public final void put(Object key, AbstractDataStorage storage) {
		storages.put(key, storage);
	}

	public final void evict(Object key) {
		storages.remove(key);
	}

	/**
	 * Returns the descriptor of the record store kept under the key, with the
	 * store open; a key not registered gets a store of its own name.
	 */
	public final StoreDescriptor describe(String key) {
		StoreDescriptor d = (StoreDescriptor) descriptors.get(key);
		if (d == null) {
			RecordStore store = RecordStores.openStore(key);
			InitDescriptor init = new InitDescriptor(key, key, store);
			try {
				init.restoreInitStorage = store.getNumRecords() > 0;
			} catch (Exception e) {
				Debug.logError("Prefs.describe", e);
			}
			d = init;
			descriptors.put(key, d);
		} else if (d.store == null) {
			d.store = RecordStores.openStore(d.label);
		}
		return d;
	}

	/** Registers the descriptor under its key and keeps it; returns the one it replaces. */
	public final StoreDescriptor replaceEntry(StoreDescriptor d) {
		StoreDescriptor previous = (StoreDescriptor) descriptors.get(d.rmsName);
		if (previous == d) {
			previous = null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			if (previous != null && previous.recordId > 0) {
				d.recordId = previous.recordId;
			}
			d.writeFields(dos);
			byte[] data = baos.toByteArray();
			if (d.recordId > 0) {
				index.setRecord(d.recordId, data, 0, data.length);
			} else {
				d.recordId = index.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			Debug.logError("Prefs.replaceEntry", e);
		} finally {
			ImageUtil.closeOutputStream(dos);
		}
		descriptors.put(d.rmsName, d);
		return previous;
	}

	/** Deletes the record store kept under the key and forgets it. */
	public final void deleteStore(String key) {
		StoreDescriptor d = (StoreDescriptor) descriptors.remove(key);
		if (d != null) {
			RecordStores.closeStore(d.store);
			RecordStores.deleteStore(d.label);
			if (d.recordId > 0) {
				try {
					index.deleteRecord(d.recordId);
				} catch (Exception e) {
					Debug.logError("Prefs.deleteStore", e);
				}
			}
		}
	}

	/** Saves the settings; when closing, closes every store and forgets them. */
	public final void commit(boolean close) {
		settings.save();
		if (close) {
			for (Enumeration e = descriptors.elements(); e.hasMoreElements();) {
				RecordStores.closeStore(((StoreDescriptor) e.nextElement()).store);
			}
			settings.close();
			RecordStores.closeStore(index);
			instance = null;
		}
	}
}

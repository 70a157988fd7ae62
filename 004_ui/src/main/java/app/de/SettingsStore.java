package app.de;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/** The application's persistent settings, kept in one record; also names new record stores. */
public final class SettingsStore {

	public Hashtable values = new Hashtable();
	public boolean chunkingDisabled = false;
	private RecordStore rs;

	public SettingsStore(String rmsName) {
		rs = RecordStores.openStore(rmsName);
		DataInputStream dis = null;
		try {
			if (rs != null && rs.getNumRecords() > 0) {
				dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int i = dis.readInt(); i > 0; i--) {
					values.put(dis.readUTF(), dis.readUTF());
				}
			}
		} catch (Exception e) {
			Debug.logError("SettingsStore", e);
		} finally {
			ImageUtil.closeInputStream(dis);
		}
	}

	public final synchronized void save() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			Hashtable strings = new Hashtable();
			for (Enumeration e = values.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				Object value = values.get(key);
				if (key instanceof String && value instanceof String) {
					strings.put(key, value);
				}
			}
			dos.writeInt(strings.size());
			for (Enumeration e = strings.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				dos.writeUTF(key);
				dos.writeUTF((String) strings.get(key));
			}
			byte[] data = baos.toByteArray();
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			Debug.logError("SettingsStore.save", e);
		} finally {
			ImageUtil.closeOutputStream(dos);
		}
	}

	/** Opens a new, empty record store under a name no store has yet. */
	public final RecordStore openStore() {
		String[] names = RecordStore.listRecordStores();
		int n = 1;
		boolean taken = true;
		while (taken) {
			taken = false;
			for (int i = 0; names != null && i < names.length; i++) {
				if (names[i].equals("Store" + n)) {
					taken = true;
					n++;
					break;
				}
			}
		}
		return RecordStores.openStore("Store" + n);
	}

	public final String nameOf(RecordStore store) {
		try {
			return store.getName();
		} catch (Exception e) {
			return null;
		}
	}

	public final int chunkSize() {
		return 16384;
	}

	public final void close() {
		RecordStores.closeStore(rs);
		rs = null;
	}
}

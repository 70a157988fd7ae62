/*
 * Wraps the device record stores. These hold the media map of MediaDescriptors keyed by locator,
 * one record of flags, one record of application info, album stores whose records are
 * ActionPayloads, and single-object stores. Records are walked by id from 1 up to getNextRecordID,
 * skipping deleted ids, so they come back in insertion order. Each method that opens a store
 * closes it in finally. Stores are created on open, except in loadObject. Small string lists are
 * saved in one record as a count followed by UTF strings, and they are padded with empty strings
 * on reading so callers can index them without checks.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The record stores of the application: the media map, the registration flags, the application
 * info and the stores named by the callers.
 */
public class DataStore {

	private static final String MEDIA_MAP = "media_map";
	private static final String FLAGS = "flags";
	private static final String APP_INFO = "app_info";

	/** thumbnail entries by picture URL */
	private Hashtable resourceMap = new Hashtable();

	public Hashtable loadMediaMap() {
		Hashtable map = new Hashtable();
		Vector records = getRecords(MEDIA_MAP);
		for (int i = 0; i < records.size(); i++) {
			MediaDescriptor md = new MediaDescriptor();
			try {
				// A record that fails to parse is skipped, so one damaged entry doesn't lose the
				// whole map; a later descriptor with the same locator replaces an earlier one.
				md.readFrom(new DataInputStream(new ByteArrayInputStream((byte[]) records.elementAt(i))));
				map.put(md.getLocator(), md);
			} catch (IOException e) {
			}
		}
		return map;
	}

	public void storeMap(Hashtable map) {
		try {
			// Clears first because store appends; without this, every save would duplicate all the
			// entries.
			clearRecords(MEDIA_MAP);
			Enumeration entries = map.elements();
			while (entries.hasMoreElements()) {
				store((MediaDescriptor) entries.nextElement(), MEDIA_MAP);
			}
		} catch (Exception e) {
			System.out.println("[DataStore] storeMap() " + e);
		}
	}

	public Hashtable getResourceMap() {
		return resourceMap;
	}

	public void deleteRecord(String name) {
		// Removes the entry from the in-memory resource map only; no record store is touched.
		resourceMap.remove(name);
	}

	/** Stores the user's MSISDN, whether sync is enabled and whether the provider registered the user. */
	public void setFlags(String msisdn, boolean enabled, boolean registered) {
		// The order is fixed as 0 MSISDN, 1 enabled, 2 registered, which isEnabled and getMsisdn
		// read by index; the booleans are stored as "true" or "false".
		Vector flags = new Vector(3);
		flags.addElement(msisdn);
		flags.addElement(String.valueOf(enabled));
		flags.addElement(String.valueOf(registered));
		writeVector(flags, FLAGS);
	}

	public boolean isEnabled() {
		Vector flags = readVector(FLAGS, 3);
		// With no stored record, the padding gives three empty strings, so isEnabled is false
		// before setFlags has run.
		return "true".equals(flags.elementAt(1));
	}

	public String getMsisdn() {
		String msisdn = (String) readVector(FLAGS, 3).elementAt(0);
		// An empty string, as padding gives when nothing is stored, is returned as null.
		return msisdn.length() == 0 ? null : msisdn;
	}

	/** The records of a store, in the order they were added. */
	public Vector getRecords(String name) {
		Vector records = new Vector();
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				// Ids start at 1, and an id below getNextRecordID whose record was deleted throws
				// and is skipped.
				int next = rs.getNextRecordID();
				for (int id = 1; id < next; id++) {
					try {
						records.addElement(rs.getRecord(id));
					} catch (RecordStoreException e) {
					}
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			System.out.println("[DataStore] getRecords(" + name + ") " + e);
		}
		return records;
	}

	public void clearRecords(String name) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			int next = rs.getNextRecordID();
			// Deleted ids are not reused, so the next id keeps counting up and later adds get
			// fresh ids rather than 1.
			for (int id = 1; id < next; id++) {
				try {
					rs.deleteRecord(id);
				} catch (RecordStoreException e) {
				}
			}
		} finally {
			rs.closeRecordStore();
		}
	}

	public void store(Persistable object, String name) throws RecordStoreException, IOException {
		byte[] data = toBytes(object);
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			rs.addRecord(data, 0, data.length);
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Stores the object as the record recordId, adding records up to it if the store has fewer. */
	public void store(Persistable object, String name, int recordId) throws RecordStoreException, IOException {
		byte[] data = toBytes(object);
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			// Adds copies of the data until record recordId exists, then overwrites it; e.g. on an
			// empty store with recordId 1, one add creates record 1 and setRecord rewrites it with
			// the same bytes.
			while (rs.getNextRecordID() <= recordId) {
				rs.addRecord(data, 0, data.length);
			}
			rs.setRecord(recordId, data, 0, data.length);
		} finally {
			rs.closeRecordStore();
		}
	}

	/** The next album id of the store: one past the highest id of its albums. */
	public int nextId(String name) {
		// Starts at 1 so an empty store gives 1; e.g. albums with ids 3 and 7 give 8. A
		// non-numeric id makes parseInt throw.
		int next = 1;
		Vector records = getRecords(name);
		for (int i = 0; i < records.size(); i++) {
			next = Math.max(next, Integer.parseInt(album((byte[]) records.elementAt(i)).getId()) + 1);
		}
		return next;
	}

	/**
	 * Gives the server's id to the first album made on the phone that still has its temporary id; an
	 * album the phone numbered with that id takes the temporary one.
	 */
	public void updateId(String name, int id) throws RecordStoreException, IOException {
		String serverId = String.valueOf(id);
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			int made = 0;
			int taken = 0;
			// made becomes the first record whose id equals its temporary id, that is, an album
			// still on the number the phone gave it. taken becomes the last other record that
			// already uses the server id.
			for (int r = 1; r < rs.getNextRecordID(); r++) {
				ActionPayload album = album(rs.getRecord(r));
				if (made == 0 && album.getId().equals(album.getTempId())) {
					made = r;
				} else if (album.getId().equals(serverId)) {
					taken = r;
				}
			}
			if (made > 0) {
				ActionPayload album = album(rs.getRecord(made));
				if (taken > 0) {
					ActionPayload other = album(rs.getRecord(taken));
					// The displaced album takes the made album's id. If it was itself still on its
					// temporary id, its temporary id changes too, so it stays marked as made on
					// the phone; e.g. id "12" with temp "12" becomes id "5" with temp "5".
					other.setTempId(other.getId().equals(other.getTempId()) ? album.getId() : other.getTempId());
					other.setId(album.getId());
					setRecord(rs, taken, other);
				}
				album.setId(serverId);
				// Clearing the temporary id marks the album as numbered by the server, so the next
				// call picks the next album still on its temporary id.
				album.setTempId("");
				setRecord(rs, made, album);
			}
		} finally {
			rs.closeRecordStore();
		}
	}

	private void setRecord(RecordStore rs, int id, Persistable object) throws RecordStoreException, IOException {
		byte[] data = toBytes(object);
		rs.setRecord(id, data, 0, data.length);
	}

	private ActionPayload album(byte[] record) {
		ActionPayload album = new ActionPayload();
		try {
			album.readFrom(new DataInputStream(new ByteArrayInputStream(record)));
		} catch (IOException e) {
		}
		return album;
	}

	public void saveObject(Persistable object, String name) throws Exception {
		// A single object lives in record 1, which is created on the first save.
		store(object, name, 1);
	}

	public void loadObject(Persistable object, String name) throws Exception {
		// Opened without creating, so loading an object that was never saved throws to the caller.
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try {
			object.readFrom(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))));
		} finally {
			rs.closeRecordStore();
		}
	}

	/** The application info: version, ..., language (element 3). */
	public Vector loadVector() {
		// Padded to four elements so element 3 can be read even when nothing is stored.
		return readVector(APP_INFO, 4);
	}

	public void storeVector(Vector info) {
		writeVector(info, APP_INFO);
	}

	public AppInfo getAppInfo() {
		Hashtable albums = new Hashtable();
		Vector records = getRecords("albumElements");
		for (int i = 0; i < records.size(); i++) {
			ActionPayload album = album((byte[]) records.elementAt(i));
			// Albums are keyed by id, so a later record with the same id replaces an earlier one.
			albums.put(album.getId(), album.toRecord());
		}
		String version = (String) loadVector().elementAt(0);
		return new AppInfo(version.length() == 0 ? null : version, albums);
	}

	private byte[] toBytes(Persistable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		object.writeTo(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	private Vector readVector(String name, int minimumSize) {
		Vector v = new Vector(minimumSize);
		Vector records = getRecords(name);
		if (records.size() > 0) {
			try {
				// Only the first readable record is used; if it is truncated, the strings read so
				// far are kept and padding fills the rest.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) records.elementAt(0)));
				int size = in.readInt();
				for (int i = 0; i < size; i++) {
					v.addElement(in.readUTF());
				}
			} catch (IOException e) {
			}
		}
		while (v.size() < minimumSize) {
			v.addElement("");
		}
		return v;
	}

	private void writeVector(Vector v, String name) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(v.size());
			for (int i = 0; i < v.size(); i++) {
				// Each element goes through String.valueOf, so non-string elements are stored as
				// their text and read back as strings.
				out.writeUTF(String.valueOf(v.elementAt(i)));
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				// A next id of 1 means the store never held a record, so the data is added;
				// otherwise record 1 is overwritten.
				if (rs.getNextRecordID() == 1) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("[DataStore] writeVector(" + name + ") " + e);
		}
	}
}

package app.de;

import javax.microedition.rms.RecordStore;

public final class RecordStores {

	private RecordStores() {
	}

	public static final RecordStore openStore(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	public static final void closeStore(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			Debug.logError("deleteStore " + name, e);
		}
	}
}

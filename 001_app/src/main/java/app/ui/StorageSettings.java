/*
 * Loads string key/value settings at construction from one record of the RMS store "RadioSettings"
 * and writes the whole table back in save. The record holds an int count followed by that many UTF
 * key/value pairs. save stamps the table with the suite's MIDlet-Version under "-version-", and
 * needsReset compares that stamp with the running suite.
 */
package app.ui;

import com.lorvotro.sr.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Settings kept in the record store "RadioSettings" (one record of key/value pairs),
 * with the suite version that wrote them.
 */
public final class StorageSettings extends Settings {
    private static final String STORE_NAME = "RadioSettings";
    /**
     * -1 until a record is read or added; save uses it to choose between adding a record and
     * overwriting one.
     */
    private int recordId = -1;

    public StorageSettings() {
        RecordStore rs = null;
        try {
            // With false the store is not created. A missing store throws, the handler below
            // catches it, and the table stays empty.
            rs = RecordStore.openRecordStore(STORE_NAME, false);
            RecordEnumeration records = rs.enumerateRecords(null, null, false);
            // Only the first record enumerated is read; any others are ignored.
            if (records.hasNextElement()) {
                recordId = records.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(recordId)));
                // If the record ends early, readUTF throws EOFException, and the pairs read before
                // that are kept.
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String key = in.readUTF();
                    values.put(key, in.readUTF());
                }
            }
            records.destroy();
        } catch (Exception e) {
            // Any failure, including a missing store, is only logged; the object keeps whatever
            // values it had loaded.
            Log.logLine("settings not stored: " + e);
        } finally {
            RecordStoreUtils.closeStore(rs);
        }
    }

    private static String version() {
        // Null when Main has no instance; then save writes no version and needsReset returns
        // false.
        return Main.getInstance() == null ? null : Main.getInstance().getAppProperty("MIDlet-Version");
    }

    /**
     * Another version of the suite wrote the settings: the stores it left are not to be read.
     */
    public final boolean needsReset() {
        Object written = values.get("-version-");
        // False when no version was stored or none is known. A stored "1.0" with a running "1.1"
        // gives true.
        return written != null && version() != null && !written.equals(version());
    }

    public final synchronized void save() {
        RecordStore rs = null;
        try {
            if (version() != null) {
                // The version is put into the table before the count is written, so it is part of
                // the record.
                values.put("-version-", version());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.size());
            for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                // Each value is written as its toString text, so a value that is not a String
                // comes back as a String on the next load.
                out.writeUTF(values.get(key).toString());
            }
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            // A record is added when none is known or the store is empty; otherwise the same
            // record is overwritten. A record id whose record is gone makes setRecord throw, and
            // the handler only logs it.
            if (recordId < 0 || rs.getNumRecords() == 0) {
                recordId = rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(recordId, data, 0, data.length);
            }
        } catch (Exception e) {
            Log.logError("StorageSettings.save", e);
        } finally {
            RecordStoreUtils.closeStore(rs);
        }
    }
}

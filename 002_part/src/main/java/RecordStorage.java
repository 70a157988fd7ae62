/*
 * Holds game state in fixed-size static arrays and moves one save blob between memory and the
 * record store. A save has two steps: beginSave hands out a stream over an in-memory buffer, then
 * closeStreams writes that buffer to the store. A load reads record 1 whole and returns a stream
 * over it, which closeStreams also closes. The streams and the pending name are shared statics, so
 * only one load or save can be in progress at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {

    private static int state = 0;
    private static int level = 0x05;
    public static int counter = 0;
    public static int buffer[];
    public static boolean flagged = false;
    public static String lastName = null;
    public static int mode = 0;
    private static String recordName = null;
    private static ByteArrayOutputStream recordBuffer = null;
    private static DataOutputStream recordOut = null;
    private static DataInputStream recordIn = null;
    /**
     * Indices are fixed: flags 0 to 12, values 0 to 26, and text 0 only. The accessors do no
     * checking, so any other index throws ArrayIndexOutOfBoundsException.
     */
    private static int[] flags = new int[13];
    private static int[] values = new int[27];
    private static String[] texts = new String[1];

    public static void setFlag(int index, int value) {
        flags[index] = value;
    }

    public static int getFlag(int index) {
        return flags[index];
    }

    public static void setValue(int index, int value) {
        values[index] = value;
    }

    public static int getValue(int index) {
        return values[index];
    }

    public static void setText(int index, String text) {
        texts[index] = text;
    }

    public static String getText(int index) {
        return texts[index];
    }

    public static void setState(int st) {
        state = st;
    }

    public static int getState() {
        return state;
    }

    public static void setLevel(int i) {
        level = i;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * Opens the store without creating it, so a missing store, a missing record or any other
     * failure returns null.
     */
    public static DataInputStream openRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            recordIn = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            recordIn = null;
        }
        return recordIn;
    }

    /**
     * Nothing reaches the store here; the caller writes into the returned stream and must then
     * call closeStreams.
     */
    public static DataOutputStream beginSave(String name) {
        try {
            recordName = name;
            recordBuffer = new ByteArrayOutputStream();
            recordOut = new DataOutputStream(recordBuffer);
        } catch (Exception e) {
        }
        return recordOut;
    }

    public static void closeStreams() {
        try {
            // A non-null buffer means a save is pending. writeRecord sets it to null, so a second
            // call does not write again.
            if (recordBuffer != null) {
                writeRecord();
            }
            if (recordOut != null) {
                recordOut.close();
                recordOut = null;
            }
            if (recordIn != null) {
                recordIn.close();
                recordIn = null;
            }
        } catch (Exception e) {
        }
    }

    private static void writeRecord() {
        try {
            byte[] record = recordBuffer.toByteArray();
            recordBuffer.close();
            recordBuffer = null;

            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            // Overwrites record 1 when the store already has records, and otherwise adds the first
            // record.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, record, 0, record.length);
            } else {
                rs.addRecord(record, 0, record.length);
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
        }
    }

}

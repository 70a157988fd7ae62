/*
 * Names a record store by its RMS name and a label, and holds a pending flag and a saved size.
 * readFields and writeFields move these values and the inherited recordId in one fixed order. The
 * store reference is never written, so a descriptor read back holds only what the stream held.
 */
package app.de;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Describes a record store by its RMS name and a label.
 */
public class StoreDescriptor extends RecordEntry {

    /**
     * Name of the RMS this descriptor belongs to.
     */
    public String rmsName;

    public String label;

    /**
     * The {@link javax.microedition.rms.RecordStore} belonging to this descriptor.
     */
    public RecordStore store;

    public boolean pending;

    public int savedSize;

    public StoreDescriptor(final String rmsName, final String key, final RecordStore store) {
        this.store = store;
        this.label = key;
        this.rmsName = rmsName;
    }

    public StoreDescriptor() {
    }

    /**
     * The order of reads must match writeFields: two UTF strings, an int, a boolean and an int.
     */
    public final void readFields(final DataInputStream dis) throws IOException {
        rmsName = dis.readUTF();
        label = dis.readUTF();
        recordId = dis.readInt();
        pending = dis.readBoolean();
        savedSize = dis.readInt();
    }

    public final void writeFields(final DataOutputStream dos) throws IOException {
        dos.writeUTF(rmsName);
        dos.writeUTF(label);
        dos.writeInt(recordId);
        dos.writeBoolean(pending);
        dos.writeInt(savedSize);
    }

    /**
     * Adds only rmsName to the base text; label and the other fields are left out.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" RMSname=");
        sb.append(rmsName);

        return sb.toString();
    }
}

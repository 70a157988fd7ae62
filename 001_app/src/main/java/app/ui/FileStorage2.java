/*
 * Storage manager that opens data streams on the shared context by name. It records each name
 * opened for output and logs every input lookup.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class FileStorage2 extends BaseManager {
    private Vector openedNames;

    public FileStorage2(String str, Storage storage, boolean z) {
        super(storage);
        new Hashtable();
        this.openedNames = new Vector();
    }

    /**
     * Returns the same fixed string on every call.
     */
    public final Object createValue() throws Exception {
        return "boot_sector";
    }

    public final DataOutputStream openOutput(Object name) throws Exception {
        // The name is recorded before the stream opens, so a failing open still leaves the name in
        // the list.
        this.openedNames.addElement(name);
        return new DataOutputStream(super.context.openOutputStream(name));
    }

    /**
     * Returns null when the context has no stream for the name; otherwise the stream is wrapped
     * for typed reads. The log line records which of the two cases occurred.
     */
    public final DataInputStream openInput(Object name) throws Exception {
        Object obj = null;
        InputStream openInputStream = super.context.openInputStream(name);
        if (openInputStream != null) {
            openInputStream = new DataInputStream(openInputStream);
        }
        Log.logLine(new StringBuffer().append("Trying get File=").append(name).append(openInputStream != null ? " not null" : " null").toString());
        return (DataInputStream) openInputStream;
    }
}

/*
 * Scans the file system roots once, at construction, and keeps the URL of each root that opens as
 * a writable FileConnection. getPreferredPrefix picks one of these URLs on its first call and
 * caches it in selectedPrefix for every later call. The remaining methods return fixed descriptive
 * strings, and toString joins them into one bracketed summary.
 */
package app.ui;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileConnectionMetaData implements Tag {

    /**
     * Writable root URLs, in the order the registry listed them; the array is empty when no root
     * is writable.
     */
    public String[] prefixes;
    /**
     * Stays null until getPreferredPrefix makes its first choice, then holds that choice.
     */
    private String selectedPrefix;

    public FileConnectionMetaData() {
        Connection c = null;
        prefixes = null;
        selectedPrefix = null;
        Vector prefixesV = new Vector();
        String prefix = "file:///";
        for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements(); ) {
            String root = roots.nextElement().toString();
            String path = prefix + root;
            try {
                // A root that fails to open is logged and skipped, so one bad root does not stop
                // the scan of the others.
                c = Connector.open(path);
                if (((FileConnection) c).canWrite()) {
                    prefixesV.addElement(path);
                    Log.logLine("*** "+path);
                }
                c.close();
                c = null;
            } catch (IOException ioerror) {
                ioerror.printStackTrace();
            }
        }
        // Copies the collected URLs into an array of exactly the right size.
        prefixes = new String[prefixesV.size()];
        prefixesV.copyInto(prefixes);
        prefixesV = null;
    }

    public final String getPreferredPrefix() {
        if (selectedPrefix != null) {
            return selectedPrefix;
        }
        String t[] = prefixes;
        for (int i = 0; i < t.length; i++) {
            Log.logLine("prefixes[i] = " + t[i]);
            if (t[i].toLowerCase().trim().indexOf("file:///e") > -1) {
                selectedPrefix = t[i];
                break;
            }
        }
        if (selectedPrefix == null) {
            selectedPrefix = t[0];
        }
        return selectedPrefix;
    }

    public final String getVendorFolder() {
        return "Soundvault/";
    }

    public final String getTypeName() {
        return "FileConnection";
    }

    public final String getAuthor() {
        return "Smith, Jordan";
    }

    public final Object getData() {
        return "";
    }

    public final String getCopyright() {
        return "(c) Copyright 2004-2005 by Soundvault Inc.";
    }

    public final String toString() {
        StringBuffer str = new StringBuffer("FileMetaData[");
        str.append(" id=");
        str.append("JSR75 FileConnection");
        str.append(" type=");
        str.append("JSR75");
        str.append(" description=");
        str.append(getTypeName());
        str.append(" author=");
        str.append(getAuthor());
        str.append(" data=");
        str.append(getData());
        str.append(" copyright=");
        str.append(getCopyright());
        str.append(']');
        return str.toString();
    }

}

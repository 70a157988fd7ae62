/*
 * ResourceLocator that has no storage. It opens no streams, reports itself unavailable, and
 * ignores write mode, close and delete.
 */
package app.ui;

import java.io.InputStream;
import java.io.OutputStream;

public final class NullLocator extends ResourceLocator {
    public NullLocator(String locator) {
        super(locator);
    }

    public final OutputStream openOutputStream(Object id) {
        // Callers get null streams, so they must handle null here or check isAvailable first.
        return null;
    }

    public final InputStream openInputStream(Object id) {
        return null;
    }

    public final void setWriteMode(boolean append) {
    }

    public final boolean isAvailable() {
        return false;
    }

    public final void close() {
    }

    public final void deleteEntry(Object id) {
    }
}

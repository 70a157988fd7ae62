/*
 * Holds three named ReturnType constants, sets a table of header values on an HttpConnection and
 * gives a printable name for a ReturnType.
 */
package app.ui;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public final class HttpUtil {
    public static final ReturnType returnBytes = new ReturnType("bytes");
    public static final ReturnType returnToStream = new ReturnType("toStream");
    public static final ReturnType returnStream = new ReturnType("stream");

    private HttpUtil() {
    }

    public static final void applyHeaders(HttpConnection connection, Hashtable jadKeys) throws IOException {
        Enumeration keys = jadKeys.keys();
        while (keys.hasMoreElements()) {
            // Keys must be Strings, or the cast throws ClassCastException.
            String key = (String) keys.nextElement();
            Object value = jadKeys.get(key);
            if (value != null) {
                // Each value is sent as its toString text. Under MIDP, setRequestProperty throws
                // IOException once the connection has left its setup state, so call this before
                // opening the stream.
                connection.setRequestProperty(key, value.toString());
            }
        }
    }

    public static final String describe(ReturnType type) {
        // A null type gives the text "null" instead of throwing.
        return type == null ? "null" : type.name;
    }
}

/*
 * Static helpers for HTTP connections: copying a table of headers onto a request and naming a
 * NetworkType, null included.
 */
package app.de;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public final class HttpUtil {

	public static final NetworkType BYTES = new NetworkType("BYTES");

	private HttpUtil() {
	}

	/** Sets the given keys and values as request headers. */
	public static final void configure(HttpConnection connection, Hashtable headers) throws IOException {
		// A null table means no headers to set.
		if (headers == null) {
			return;
		}
		for (Enumeration e = headers.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Object value = headers.get(key);
			// Entries with a null value are skipped; other values are sent as their toString text.
			if (value != null) {
				connection.setRequestProperty(key, value.toString());
			}
		}
	}

	public static final String typeName(NetworkType type) {
		return type == null ? "null" : type.name;
	}
}

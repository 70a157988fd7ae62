/*
 * Parses the stream as UTF-8 XML and reports one Hashtable of name-to-value entries under the id
 * "END". Any parse error is sent to the listeners first, and the entries read so far are still
 * reported.
 */
package app.ui;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads a property table: every element's "name" and "value" attributes give one entry.
 */
public final class XmlPropertyLoader extends AbstractCommand {
    public XmlPropertyLoader(InputStream in) {
        super(in);
    }

    public final void onStart() {
        // A new table is built on each run.
        Hashtable properties = new Hashtable();
        try {
            XmlParser parser = new XmlParser();
            parser.setInput(this.input, "UTF-8");
            while (parser.eventType != 1) {
                if (parser.eventType == 2) {
                    String key = null;
                    String value = null;
                    // Attribute order does not matter, and a repeated attribute keeps its last
                    // value.
                    for (int i = 0; i < parser.attributeCount; i++) {
                        if (parser.getAttributeName(i).equals("name")) {
                            key = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("value")) {
                            value = parser.getAttributeValue(i);
                        }
                    }
                    // An element lacking either attribute adds nothing, so <p name="a"/> is
                    // skipped.
                    if (key != null && value != null) {
                        properties.put(key, value);
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            // The error goes to the listeners, and the report below still runs with the partial
            // table.
            notifyListeners("XmlPropertyLoader.execute ", new ErrorInfo(this, e, getErrorMessage(e, null)));
            e.printStackTrace();
        }
        report(properties, "END");
    }
}

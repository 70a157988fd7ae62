/*
 * Reads an XML GUI description from the inherited input stream and flattens it into a
 * PropertyTable whose keys are dot-joined paths of component ids and param names. update() walks
 * the parser events and keeps idStack in step with the open component and param elements, so rKey
 * holds the current path, while keyStack tracks element depth. Param values named key or cancelKey
 * are mapped through properties by resolveValue, so properties must be set before update() runs.
 * The finished table is dispatched with END, even when an error cut the parse short and it is only
 * partly filled.
 */
package app.de;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * A {@link StreamScreen} that parses a GUI description XML stream into a
 * table of dotted keys and values.  Values of {@code key} and
 * {@code cancelKey} params are resolved as comma-separated ids through
 * {@code properties}.
 */
public final class GuiParser extends StreamScreen {
    /**
     * Maps ids to strings for resolveValue; it is read only when a key or cancelKey param is
     * parsed.
     */
    public Hashtable properties = null;

/**
 * Returns {@code true} when the given key is one of the element names
 * skipped by the parser.
 */
    private static boolean isReserved(String key) {
        if ((key != null && key.equals("name")) || key.equals("device") || key.equals("description")
                || key.equals("locale") || key.equals("quantity")) {
            return true;
        }

        return false;
    }

    public GuiParser(InputStream in) {
        super(in);
    }

/**
 * Parses the XML stream, building a key/value
 * {@code PropertyTable} and dispatching {@code END}.
 */
    public final void update() {
        Hashtable resultMap = new PropertyTable();

        XmlParser stream = null;
        // Holds the full path at each open component or param, so closing one can restore the
        // parent path from the new top.
        Stack idStack = new Stack();
        // Holds element names only, so the parser can tell when the outermost element closes.
        Stack keyStack = new Stack();
        String rKey = null;

        try {
            stream = new XmlParser();
            stream.setInput(this.stream, "UTF-8");
            stream.next();

            // Event 0 only advances; events 2 and 3 are handled as element start and end, pushing
            // and popping the stacks.
            while (stream.eventType != 1) {
                if (stream.eventType == 0) {
                    stream.next();
                    continue;
                } else if (stream.eventType == 2) {
                    String token = stream.name;
                    keyStack.push(token);

                    // Reserved elements are passed over whole with skip() instead of stepped into
                    // with next(), so nothing inside them adds keys.
                    if (isReserved(token)) {
                        stream.skip();
                        continue;
                    }

                    // A context element acts as a plain wrapper: its children are parsed under the
                    // current path.
                    if (token.equals("context")) {
                        stream.next();
                        continue;
                    }

                    if (token.equals("component")) {
                        int cc = stream.attributeCount;

                        for (int i = 0; i < cc; i++) {
                            String attribute = stream.getAttributeName(i);

                            // Example: component id="menu" nested in component id="main" makes
                            // rKey "main.menu", and a later color attribute is stored as
                            // main.menu.color. Attributes read before id are keyed under the
                            // enclosing path.
                            if (attribute.equals("id")) {
                                if (rKey != null) {
                                    rKey += '.' + stream.getAttributeValue(i);
                                } else {
                                    rKey = stream.getAttributeValue(i);
                                }

                                idStack.push(rKey);
                            } else {
                                String k = rKey + '.' + stream.getAttributeName(i);
                                resultMap.put(k, stream.getAttributeValue(i));
                            }
                        }
                    } else if (token.equals("param")) {
                        int kc = stream.attributeCount;
                        boolean isKey = false;

                        for (int k = 0; k < kc; k++) {
                            String key = stream.getAttributeName(k);

                            if (key.equals("name")) {
                                String kStr = stream.getAttributeValue(k);

                                if (rKey != null) {
                                    rKey += '.' + kStr;
                                } else {
                                    rKey = kStr;
                                }

                                // isKey affects only attributes read after the name attribute. For
                                // example, name="key" value="a,b" under main.menu stores
                                // main.menu.key with the resolved list.
                                if (kStr.equals("key") || kStr.equals("cancelKey")) {
                                    isKey = true;
                                }

                                idStack.push(rKey);
                            } else {
                                String val = stream.getAttributeValue(k);

                                if (isKey && key.equals("value")) {
                                    val = resolveValue(val);
                                }

                                // Every non-name attribute is stored under the same rKey, so when
                                // there are several, the last one read wins.
                                resultMap.put(rKey, val);
                            }
                        }
                    }

                    stream.next();
                } else if (stream.eventType == 3) {
                    String endToken = stream.name;

                    // Closing pops this element's path, then peeks the new top to restore the
                    // parent path. An empty stack sets rKey back to the top level.
                    if (endToken.equals("component") || endToken.equals("param")) {
                        if (!idStack.isEmpty()) {
                            idStack.pop();

                            if (!idStack.isEmpty()) {
                                rKey = (String) idStack.pop();
                                idStack.push(rKey);
                            } else {
                                rKey = null;
                            }
                        } else {
                            rKey = null;
                        }
                    }

                    keyStack.pop();

                    // When the outermost element closes, skip() is called instead of next().
                    if (keyStack.isEmpty()) {
                        stream.skip();
                        continue;
                    } else {
                        stream.next();
                        continue;
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is reported and ends the loop, but the table built so far is still
            // dispatched below.
            notifyError("GuiParserCommand.execute ",
                    new ErrorInfo(this, ex, describeError((Throwable) ex, (Object) null)));
            ex.printStackTrace();
        }

        dispatch(resultMap, "END");
    }

/**
 * Resolves a comma-separated list of property ids against
 * {@link #properties} and returns the found values joined with commas.
 */
    private String resolveValue(String val) {
        Vector keys = ArrayUtil.split(val, ',', false, 2);
        StringBuffer sb = new StringBuffer();

        for (Enumeration enu = keys.elements(); enu.hasMoreElements();) {
            // Each id is looked up in properties. An id with no entry adds nothing but keeps its
            // comma, so "a,b,c" with b missing gives "A,,C".
            String v = (String) properties.get((String) enu.nextElement());

            if (v != null) {
                sb.append(v);
            }

            if (enu.hasMoreElements()) {
                sb.append(',');
            }
        }

        if (sb.toString() != null) {
            return sb.toString();
        }

        return "-1000";
    }
}

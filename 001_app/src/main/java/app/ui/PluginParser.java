/*
 * Parses XML into a table that maps each plugin name to an ordered table of that plugin's
 * settings, reported with END when parsing stops. Attributes of a plugin element other than name
 * go in under their own names. A param element contributes entries keyed by its name attribute.
 * The name stack keeps currentName on the innermost open plugin or param, and each closing plugin
 * stores the current table and starts a new one. Errors reach listeners as ErrorInfo.
 */
package app.ui;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;

public final class PluginParser extends AbstractCommand {
    public PluginParser(InputStream inputStream) {
        super(inputStream);
    }

    public final void onStart() {
        InputStreamReader inputStreamReader = null;
        Hashtable hashtable = new OrderedHashtable();
        Hashtable plugins = new OrderedHashtable();
        String currentName = null;
        // Names of the open plugin/param elements
        Stack stack = new Stack();
        // Element nesting of the document
        Stack stack2 = new Stack();
        try {
            inputStreamReader = new InputStreamReader(this.input);
            XmlParser xmlParser;
            (xmlParser = new XmlParser()).setInput(inputStreamReader);
            xmlParser.next();
            while (xmlParser.eventType != 1) {
                if (xmlParser.eventType == 0) {
                    xmlParser.next();
                }
                if (xmlParser.eventType == 2) {
                    stack2.push(xmlParser.name);
                    if (xmlParser.name.equals("context")) {
                        xmlParser.next();
                    } else {
                        // Example: <plugin name="p" a="1"><param name="x"
                        // value="2"></param></plugin> gives {p: {a: 1, x: 2}}; p and x are pushed
                        // in turn, and x is popped when its param closes.
                        if (xmlParser.name.equals("plugin")) {
                            for (int i = 0; i < xmlParser.attributeCount; i++) {
                                if (xmlParser.getAttributeName(i).equals("name")) {
                                    if (currentName != null) {
                                        currentName = xmlParser.getAttributeValue(i);
                                    } else {
                                        currentName = xmlParser.getAttributeValue(i);
                                    }
                                    stack.push(currentName);
                                } else {
                                    hashtable.put(xmlParser.getAttributeName(i), xmlParser.getAttributeValue(i));
                                }
                            }
                        } else if (xmlParser.name.equals("param")) {
                            // Attributes are read in document order, so name must precede the
                            // value attributes, which are stored under currentName; with several
                            // values the last one wins.
                            for (int i = 0; i < xmlParser.attributeCount; i++) {
                                if (xmlParser.getAttributeName(i).equals("name")) {
                                    String paramName = xmlParser.getAttributeValue(i);
                                    if (currentName != null) {
                                        currentName = paramName;
                                    } else {
                                        currentName = paramName;
                                    }
                                    stack.push(currentName);
                                } else {
                                    hashtable.put(currentName, xmlParser.getAttributeValue(i));
                                }
                            }
                        }
                        xmlParser.next();
                    }
                } else if (xmlParser.eventType == 3) {
                    // Only plugin and param closings touch the name stack; every closing pops the
                    // nesting stack below.
                    if (xmlParser.name.equals("plugin") || xmlParser.name.equals("param")) {
                        if (!stack.isEmpty()) {
                            String finishedName = (String) stack.pop();
                            if (xmlParser.name.equals("plugin")) {
                                // The finished plugin keeps its table, and a new one collects
                                // attributes for the next plugin.
                                plugins.put(finishedName, hashtable);
                                hashtable = new OrderedHashtable();
                            }
                            if (!stack.isEmpty()) {
                                // Pop then push reads the top without removing it, so currentName
                                // returns to the enclosing plugin once a param closes.
                                currentName = (String) stack.pop();
                                stack.push(currentName);
                            } else {
                                currentName = null;
                            }
                        } else {
                            currentName = null;
                        }
                    }
                    stack2.pop();
                    // When the outermost element closes, skip is called rather than next.
                    if (stack2.isEmpty()) {
                        xmlParser.skip();
                    } else {
                        xmlParser.next();
                    }
                }
            }
        } catch (Exception e) {
            notifyListeners("PluginCommand.execute ", new ErrorInfo(this, e, getErrorMessage((Throwable) e, (Object) null)));
            e.printStackTrace();
        } finally {
            closeReader(inputStreamReader);
        }
        // Runs after the finally block even when parsing failed, so listeners may get a partial
        // table.
        report(plugins, "END");
    }
}

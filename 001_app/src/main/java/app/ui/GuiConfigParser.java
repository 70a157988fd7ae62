/*
 * Reads an XML GUI description from the command's input stream and flattens it into an
 * insertion-ordered table of dotted keys, which is reported under END. Nested component ids and
 * param names build a path that is kept on a stack, so attributes land under keys such as
 * main.menu.color. The values of key and cancelKey params are translated through the values table
 * by resolveValue. Parsing errors are passed to listeners, and the table collected so far is still
 * reported.
 */
package app.ui;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class GuiConfigParser extends AbstractCommand {
    /**
     * Must be set before any key or cancelKey param is parsed, because resolveValue looks names up
     * in it.
     */
    public Hashtable values = null;

    /**
     * Elements with these names are skipped whole and contribute no keys.
     */
    private static boolean isMetaKey(String str) {
        if ((str == null || !str.equals("name")) && !str.equals("device") && !str.equals("description") && !str.equals("locale") && !str.equals("quantity")) {
            return false;
        }
        return true;
    }

    public GuiConfigParser(InputStream inputStream) {
        super(inputStream);
    }

    public final void onStart() {
        InputStreamReader inputStreamReader = null;
        Hashtable orderedHashtable = new OrderedHashtable();
        // str3 holds the current dotted path; stack3 holds the path at each open component or
        // param, and stack4 holds the names of all open tags.
        String str3 = null;
        Stack stack3 = new Stack();
        Stack stack4 = new Stack();
        try {
            inputStreamReader = new InputStreamReader(super.input);
            XmlParser xmlParser = new XmlParser();
            xmlParser.setInput(inputStreamReader);
            xmlParser.next();
            // Event types: 0 document start, 1 document end, 2 start tag, 3 end tag
            while (xmlParser.eventType != 1) {
                if (xmlParser.eventType == 0) {
                    xmlParser.next();
                }
                if (xmlParser.eventType == 2) {
                    String str2 = xmlParser.name;
                    stack4.push(str2);
                    if (isMetaKey(str2)) {
                        xmlParser.skipElement();
                        continue;
                    }
                    if (str2.equals("context")) {
                        xmlParser.next();
                        continue;
                    }
                    // Attributes are handled in document order, so an attribute that comes before
                    // id is stored under the parent path. With <component id="menu" color="red">
                    // inside component main, the key is main.menu.color.
                    if (str2.equals("component")) {
                        int i2 = xmlParser.attributeCount;
                        for (int i = 0; i < i2; i++) {
                            String attributeName = xmlParser.getAttributeName(i);
                            if (attributeName.equals("id")) {
                                if (str3 != null) {
                                    str3 = new StringBuffer().append(str3).append('.').append(xmlParser.getAttributeValue(i)).toString();
                                } else {
                                    str3 = xmlParser.getAttributeValue(i);
                                }
                                stack3.push(str3);
                            } else {
                                orderedHashtable.put(new StringBuffer().append(str3).append('.').append(xmlParser.getAttributeName(i)).toString(), xmlParser.getAttributeValue(i));
                            }
                        }
                    } else if (str2.equals("param")) {
                        // A param's name extends the path, and its other attributes are stored
                        // under that full path: <param name="title" value="Hi"> inside main gives
                        // main.title = Hi. The value attribute is resolved only after a name of
                        // key or cancelKey has been seen.
                        int i = xmlParser.attributeCount;
                        boolean isKey = false;
                        for (int i3 = 0; i3 < i; i3++) {
                            String attributeName = xmlParser.getAttributeName(i3);
                            if (attributeName.equals("name")) {
                                String paramName = xmlParser.getAttributeValue(i3);
                                if (str3 != null) {
                                    str3 = new StringBuffer().append(str3).append('.').append(paramName).toString();
                                } else {
                                    str3 = paramName;
                                }
                                if (paramName.equals("key") || paramName.equals("cancelKey")) {
                                    isKey = true;
                                }
                                stack3.push(str3);
                            } else {
                                String attributeValue = xmlParser.getAttributeValue(i3);
                                if (isKey && attributeName.equals("value")) {
                                    attributeValue = resolveValue(attributeValue);
                                }
                                orderedHashtable.put(str3, attributeValue);
                            }
                        }
                    }
                    xmlParser.next();
                    continue;
                }
                // Closing a component or param drops its path and restores str3 to the enclosing
                // path, or to null at top level.
                if (xmlParser.eventType == 3) {
                    String str2 = xmlParser.name;
                    if (str2.equals("component") || str2.equals("param")) {
                        if (!stack3.isEmpty()) {
                            stack3.pop();
                            if (stack3.isEmpty()) {
                                str3 = null;
                            } else {
                                str3 = (String) stack3.pop();
                                stack3.push(str3);
                            }
                        } else {
                            str3 = null;
                        }
                    }
                    // When the last open tag closes, skip is used instead of next.
                    stack4.pop();
                    if (stack4.isEmpty()) {
                        xmlParser.skip();
                        continue;
                    }
                    xmlParser.next();
                }
            }
        } catch (Exception e) {
            // After an error, listeners get an ErrorInfo with a localized message and the loop
            // ends; the finally block closes the reader in either case.
            notifyListeners("GuiParserCommand.execute ", new ErrorInfo(this, e, getErrorMessage((Throwable) e, (Object) null)));
            e.printStackTrace();
        } finally {
            closeReader(inputStreamReader);
        }
        // Runs after both success and failure, so listeners may receive a partial table.
        report(orderedHashtable, "END");
    }

    // Maps a comma-separated list of key names to their codes from values
    private String resolveValue(String str) {
        // The mode 2 split drops empty names. A name absent from values leaves its slot empty but
        // keeps the comma: with fire mapped to 8 and up mapped to 1, fire,up gives 8,1 and
        // fire,zzz gives 8 followed by a comma.
        Vector split = MediaUtil.split(str, ',', false, 2);
        StringBuffer stringBuffer = new StringBuffer();
        Enumeration elements = split.elements();
        int i = 0;
        while (elements.hasMoreElements()) {
            String str2 = (String) this.values.get((String) elements.nextElement());
            if (str2 != null) {
                stringBuffer.append(str2);
            }
            if (elements.hasMoreElements()) {
                stringBuffer.append(',');
            }
        }
        if (stringBuffer.toString() != null) {
            return stringBuffer.toString();
        }
        return "-1000";
    }
}

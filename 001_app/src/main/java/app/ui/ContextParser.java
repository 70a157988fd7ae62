/*
 * Parses XML from the command's input stream into one ordered table that maps attribute names to
 * values. Attributes come from every element except context and Authorization, so a repeated
 * attribute name keeps its last value. A stack of element names follows the nesting, and the loop
 * runs until event type 1. Any exception is passed to listeners as ErrorInfo and the reader is
 * closed. Whatever was collected is then reported with END.
 */
package app.ui;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;

public final class ContextParser extends AbstractCommand {
    public ContextParser(InputStream inputStream) {
        super(inputStream);
    }

    public final void onStart() {
        InputStreamReader inputStreamReader = null;
        Hashtable hashtable = new OrderedHashtable();
        new Stack();
        Stack stack = new Stack();
        try {
            inputStreamReader = new InputStreamReader(this.input);
            XmlParser xmlParser;
            (xmlParser = new XmlParser()).setInput(this.input, "UTF-8");
            xmlParser.next();
            while (xmlParser.eventType != 1) {
                if (xmlParser.eventType == 0) {
                    xmlParser.next();
                }
                if (xmlParser.eventType == 2) {
                    stack.push(xmlParser.name);
                    // Type 2 events carry a name and attributes: for <item id="3"> this puts id →
                    // 3, while context and Authorization add nothing.
                    if (!xmlParser.name.equals("context") && !xmlParser.name.equals("Authorization")) {
                        for (int i = 0; i < xmlParser.attributeCount; i++) {
                            hashtable.put(xmlParser.getAttributeName(i), xmlParser.getAttributeValue(i));
                        }
                        xmlParser.next();
                    } else {
                        xmlParser.next();
                    }
                } else if (xmlParser.eventType == 3) {
                    stack.pop();
                    // Once the element that emptied the stack closes, skip is called instead of
                    // next.
                    if (stack.isEmpty()) {
                        xmlParser.skip();
                    } else {
                        xmlParser.next();
                    }
                }
            }
        } catch (Exception e) {
            notifyListeners(" Locale.execute ", new ErrorInfo(this, e, getErrorMessage((Throwable) e, (Object) null)));
            e.printStackTrace();
        } finally {
            closeReader(inputStreamReader);
        }
        report(hashtable, "END");
    }
}

/*
 * Parses an XML response from the command's input stream into an ordered table, then hands that
 * table to report with the "END" marker. A stack of open element names tracks nesting depth.
 * Attributes of "message" and "authorization" elements are copied into the table, and a later
 * attribute overwrites an earlier one of the same name. The "update" key defaults to "no" and
 * becomes "yes" once a message element appears.
 */
package app.ui;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

public final class AuthenticationCommand extends AbstractCommand {
    public AuthenticationCommand(InputStream inputStream) {
        super(inputStream);
    }

    public final void onStart() {
        Hashtable orderedHashtable = new OrderedHashtable();
        Stack stack = new Stack();
        try {
            XmlParser xmlParser = new XmlParser();
            xmlParser.setInput(this.input, "UTF-8");
            xmlParser.next();
            // Set before any element is read, so the report carries an "update" value even when no
            // message element exists or parsing fails early.
            orderedHashtable.put("update", "no");
            while (xmlParser.eventType != 1) {
                if (xmlParser.eventType == 0) {
                    xmlParser.next();
                } else if (xmlParser.eventType == 2) {
                    String str2 = xmlParser.name;
                    stack.push(str2);
                    // The "music_cast" element adds no keys; it is pushed only so that its end
                    // event balances the stack.
                    if (str2.equals("music_cast")) {
                        xmlParser.next();
                    } else {
                        if (str2.equals("message")) {
                            Log.logLine("--- Tag MESSAGE is present ---");
                            orderedHashtable.put("update", "yes");
                            int attributeCount = xmlParser.attributeCount;
                            for (int i2 = 0; i2 < attributeCount; i2++) {
                                orderedHashtable.put(xmlParser.getAttributeName(i2), xmlParser.getAttributeValue(i2));
                            }
                        } else if (str2.equals("authorization")) {
                            Log.logLine("--- Tag AUTHORIZATION is present ---");
                            int attributeCount = xmlParser.attributeCount;
                            for (int i2 = 0; i2 < attributeCount; i2++) {
                                orderedHashtable.put(xmlParser.getAttributeName(i2), xmlParser.getAttributeValue(i2));
                                Log.logLine(new StringBuffer().append("--- Attribute: ").append(xmlParser.getAttributeName(i2)).append(" Value: ").append(xmlParser.getAttributeValue(i2)).append(" ---").toString());
                            }
                        }
                        xmlParser.next();
                    }
                } else if (xmlParser.eventType == 3) {
                    stack.pop();
                    // An empty stack means the element that just closed was the outermost one, so
                    // the parser is told to skip instead of advancing with next.
                    if (stack.isEmpty()) {
                        xmlParser.skip();
                    } else {
                        xmlParser.next();
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is passed to listeners, yet control still falls through to report
            // with whatever keys were collected before the error.
            notifyListeners("AutentificationCommand.execute ", new ErrorInfo(this, e, getErrorMessage((Throwable) e, (Object) null)));
            e.printStackTrace();
        }
        report(orderedHashtable, "END");
    }
}

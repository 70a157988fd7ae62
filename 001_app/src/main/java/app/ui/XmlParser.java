/*
 * Wraps one KXmlParser and copies the event type, name and attribute count into public fields
 * after every move, so callers read fields instead of asking the parser. Callers set the input,
 * then step with next, skip or skipElement. Attributes are read by index, and only while the
 * fields show a start tag.
 */
package app.ui;

import java.io.InputStream;
import java.io.Reader;

import org.kxml2.io.KXmlParser;

/**
 * Pull parser over kXML that reports only document and tag events
 * (0 START_DOCUMENT, 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG); text is skipped.
 */
public final class XmlParser {
    public int eventType;
    public String name;
    public int attributeCount;
    private final KXmlParser parser = new KXmlParser();

    public final void setInput(InputStream in, String encoding) throws Exception {
        parser.setInput(in, encoding);
        // The fields are refreshed at once, so they show the first event before any next.
        update();
    }

    public final void setInput(Reader reader) throws Exception {
        parser.setInput(reader);
        update();
    }

    public final void next() throws Exception {
        do {
            parser.next();
        } while (parser.getEventType() > 3);
        update();
    }

    public final void skip() throws Exception {
        // Stops at END_DOCUMENT; when already there it does nothing.
        while (eventType != 1) {
            next();
        }
    }

    public final void skipElement() throws Exception {
        // skipSubTree needs the parser on a start tag and leaves it on the matching end tag, which
        // the fields then show.
        parser.skipSubTree();
        update();
    }

    public final String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    public final String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    public final String getPosition() {
        return parser.getPositionDescription();
    }

    private void update() throws Exception {
        eventType = parser.getEventType();
        name = parser.getName();
        // Other events report zero, so an attribute loop run there does nothing.
        attributeCount = eventType == 2 ? parser.getAttributeCount() : 0;
    }
}

package app.de;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over kXML 2 that reports only the document start and end and
 * the start and end tags (event types 0, 1, 2, 3); text is skipped.
 */
public final class XmlParser {

	private final KXmlParser parser = new KXmlParser();

	public int eventType = XmlPullParser.START_DOCUMENT;
	public String name;
	public int attributeCount;

	public final void setInput(InputStream in, String encoding) throws IOException, NestedException {
		try {
			parser.setInput(in, encoding);
		} catch (XmlPullParserException e) {
			throw new NestedException("setInput", this, e);
		}
		eventType = XmlPullParser.START_DOCUMENT;
	}

	public final int next() throws IOException, NestedException {
		try {
			do {
				eventType = parser.next();
			} while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_TAG
					&& eventType != XmlPullParser.END_DOCUMENT);
		} catch (XmlPullParserException e) {
			throw new NestedException("next", this, e);
		}
		name = parser.getName();
		attributeCount = eventType == XmlPullParser.START_TAG ? parser.getAttributeCount() : 0;
		return eventType;
	}

	/** On a start tag skips to its end tag; anywhere else moves to the next event. */
	public final void skip() throws IOException, NestedException {
		if (eventType != XmlPullParser.START_TAG) {
			next();
			return;
		}
		int depth = 1;
		while (depth > 0 && eventType != XmlPullParser.END_DOCUMENT) {
			next();
			if (eventType == XmlPullParser.START_TAG) {
				depth++;
			} else if (eventType == XmlPullParser.END_TAG) {
				depth--;
			}
		}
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
}

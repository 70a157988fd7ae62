/*
 * Extends the kXML2 pull parser so that setting the input, stepping to the next event and the
 * empty-tag check all rethrow parser errors as XmlException with the same message. Callers then
 * catch one type, while IOException from next() still passes through.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over kXML2. Events: 1 end of document, 2 start tag, 3 end tag, 4 text.
 */
public class XmlParser extends KXmlParser {

	public void parse(InputStream in, String encoding) throws XmlException {
		try {
			setInput(in, encoding);
		} catch (XmlPullParserException e) {
			throw new XmlException(e.getMessage());
		}
	}

	public int next() throws XmlException, IOException {
		try {
			return super.next();
		} catch (XmlPullParserException e) {
			throw new XmlException(e.getMessage());
		}
	}

	public boolean isEmpty() throws XmlException {
		try {
			// The XmlPullParser contract allows this call only on a start tag; anywhere else, the
			// parser's exception becomes an XmlException.
			return isEmptyElementTag();
		} catch (XmlPullParserException e) {
			throw new XmlException(e.getMessage());
		}
	}
}

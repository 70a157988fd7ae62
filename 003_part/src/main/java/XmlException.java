/*
 * An XmlPullParserException built from a message alone, which XmlParser's wrappers throw.
 */
import org.xmlpull.v1.XmlPullParserException;

public class XmlException extends XmlPullParserException {

	public XmlException(String message) {
		super(message);
	}
}

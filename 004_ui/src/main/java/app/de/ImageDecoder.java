package app.de;

import java.io.InputStream;
import java.util.Hashtable;

/** Reads a flat XML table: every attribute of every element but the root becomes a key and value. */
public final class ImageDecoder extends StreamScreen {

	public ImageDecoder(InputStream stream) {
		super(stream);
	}

	public final void update() {
		Hashtable table = new PropertyTable();
		try {
			XmlParser parser = new XmlParser();
			parser.setInput(stream, "UTF-8");
			int depth = 0;
			while (parser.next() != 1) {
				if (parser.eventType == 2) {
					if (depth > 0) {
						for (int i = 0; i < parser.attributeCount; i++) {
							table.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
					}
					depth++;
				} else if (parser.eventType == 3) {
					depth--;
				}
			}
		} catch (Exception e) {
			notifyError("Locale.execute ", new ErrorInfo(this, e, describeError(e, null)));
			e.printStackTrace();
			table = null;
		}
		dispatch(table, "END");
	}
}

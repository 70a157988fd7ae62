/*
 * Parses the XML from the stream given to the constructor into a tree and reports it to listeners
 * under "END". A "context" tag creates the root node, each "element" tag adds a child node to it,
 * and each "data" tag adds a name-value pair to the most recent element. A stack of open tag names
 * tracks nesting depth. On any exception the listeners get an error notification, and the root is
 * still reported afterwards.
 */
package app.ui;

import java.io.InputStream;
import java.util.Stack;

public final class ChunkReader extends AbstractCommand {
	
	public ChunkReader(InputStream stream) {
		super(stream);
	}
	
	/**
	 * Root of the tree; stays null until a "context" start tag is seen.
	 */
	private TreeNode contextObject;
	private TreeNode currentElement;
	
	public final void onStart() {
		Stack stack = new Stack();
		try {
			int event;
			XmlParser parser = new XmlParser();
			parser.setInput(super.input, "UTF-8");
			parser.next();
			while (true) {
				event = parser.eventType;
				if (event == 1) {
					break;
				}
				if (event == 0 /*START_DOCUMENT*/) {
					parser.next();
				}
				else if (event == 2 /*START_TAG*/) {
					String key = parser.name;
					stack.push(key);
					if (key.equals("context")) {
						this.contextObject = new TreeNode();
						parser.next();
					}
					else if (key.equals("element")) {
						this.currentElement = new TreeNode();
						// An "element" before any "context" tag throws here, and the catch below
						// turns that into an error notification.
						this.contextObject.addNode(this.currentElement);
						int counter = parser.attributeCount;
						String name;
						for (int i = 0; i < counter; i++) {
							name = parser.getAttributeName(i);
							if (name.equals("key")) {
								// Only the "key" attribute is kept, as the node's text; other
								// attributes are ignored.
								this.currentElement.text = parser.getAttributeValue(i);
							}
						}
					}
					else if (key.equals("data")) {
						NameValuePair entry = new NameValuePair();
						int counter = parser.attributeCount;
						String name;
						for (int i = 0; i < counter; i++) {
							name = parser.getAttributeName(i);
							if (name.equals("key")) {
								entry.name = parser.getAttributeValue(i);
							}
							else if (name.equals("value")) {
								entry.value = parser.getAttributeValue(i);
							}
						}
						// Data is attached to the element opened most recently, so it belongs to
						// the enclosing element.
						this.currentElement.addItem(entry);
					}
					// The "context" branch has already advanced the parser, so advancing again
					// here would skip an event.
					if (!key.equals("context")) {
						parser.next();
					}
				}
				else if (event == 3 /*END_TAG*/) {
					stack.pop();
					if (stack.isEmpty()) {
						parser.skip();
					}
					else {
						parser.next();
					}
				}
			}
		}
		catch (Exception e) {
			notifyListeners("MetaDataCommand.execute ", new ErrorInfo(this, e, getErrorMessage(e, null)));
			e.printStackTrace();
		}
		// Runs even after an exception, so the listener may receive a partial tree or null.
		report(this.contextObject, "END");
	}
}

/*
 * Holds a titled list of album actions and turns it either into a binary record for storage or
 * into an XML body. readFrom expects exactly the layout writeTo produces: the title, a count, then
 * each action in order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A change of the albums to tell the server (or one it told): a title and album actions.
 */
public class BlogEntry implements Persistable {

	private String title = "";
	/**
	 * Elements are ActionMessage objects; writeTo and toXml cast each one, so adding any other
	 * type fails when the entry is serialized.
	 */
	private Vector messages = new Vector(3);

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addMessage(ActionMessage message) {
		messages.addElement(message);
	}

	public Vector getMessages() {
		return messages;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(title);
		out.writeInt(messages.size());
		for (int i = 0; i < messages.size(); i++) {
			((ActionMessage) messages.elementAt(i)).writeTo(out);
		}
	}

	public void readFrom(DataInputStream in) throws IOException {
		title = in.readUTF();
		int size = in.readInt();
		// Replaces the list rather than appending, so reading into a used entry drops its earlier
		// actions.
		messages = new Vector(size);
		for (int i = 0; i < size; i++) {
			ActionMessage message = new ActionMessage();
			message.readFrom(in);
			messages.addElement(message);
		}
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer("<blog><title>");
		// Only the title is escaped here; each action's own toXml output is wrapped as it is in an
		// album element.
		xml.append(MediaValueSet.escape(title)).append("</title>");
		for (int i = 0; i < messages.size(); i++) {
			xml.append("<album>").append(((ActionMessage) messages.elementAt(i)).toXml()).append("</album>");
		}
		xml.append("</blog>");
		return xml.toString();
	}
}

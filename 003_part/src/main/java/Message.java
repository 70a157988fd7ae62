import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What is uploaded with a picture: a photo (type 1) or, in ContactMessage, a postcard (type 2).
 */
public class Message implements Persistable {

	public String subject = "";
	public String description = "";
	public byte[] payload;

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(subject);
		out.writeUTF(description);
	}

	public void readFrom(DataInputStream in) throws IOException {
		subject = in.readUTF();
		description = in.readUTF();
	}

	public int getType() {
		return 1;
	}

	public String toXml() {
		return "<title>" + MediaValueSet.escape(subject) + "</title><description>"
				+ MediaValueSet.escape(description) + "</description>";
	}

	/** Sets the description (the postcard's message). */
	public void setSubject(String subject) {
		this.description = subject == null ? "" : subject;
	}

	/** Sets the title (the postcard's caption). */
	public void setRecipient(String recipient) {
		this.subject = recipient == null ? "" : recipient;
	}
}

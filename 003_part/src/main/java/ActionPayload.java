import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An album: its id (a temporary one until the server gives one), name, status and number of pictures.
 */
public class ActionPayload implements Persistable {

	private String id = "";
	private String name = "";
	private String tempId = "";
	private String status = "";
	private int imageCount;

	public ActionPayload() {
	}

	/** An album made on the phone: its id is a temporary one. */
	public ActionPayload(String id, String name) {
		this.id = id;
		this.name = name;
		this.tempId = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	/** The album as a record of the album list: id, name, temporary id, status, picture count. */
	public String[] toRecord() {
		return new String[] { id, name, tempId, status, String.valueOf(imageCount) };
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(id);
		out.writeUTF(name);
		out.writeUTF(tempId);
		out.writeUTF(status);
		out.writeInt(imageCount);
	}

	public void readFrom(DataInputStream in) throws IOException {
		id = in.readUTF();
		name = in.readUTF();
		tempId = in.readUTF();
		status = in.readUTF();
		imageCount = in.readInt();
	}

	public String toXml() {
		return "<id>" + MediaValueSet.escape(id) + "</id><name>" + MediaValueSet.escape(name) + "</name><tempid>"
				+ MediaValueSet.escape(tempId) + "</tempid><status>" + MediaValueSet.escape(status)
				+ "</status><imgcount>" + imageCount + "</imgcount>";
	}
}

/*
 * Stores one visibility option as an id and a label, written and read as two UTF strings in that
 * fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A visibility a destination offers: its id and label.
 */
public class ConfigEntry {

	private String id = "";
	private String label = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		// Null becomes empty because writeUTF cannot write null.
		this.id = id == null ? "" : id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(id);
		out.writeUTF(label);
	}

	public void readFrom(DataInputStream in) throws IOException {
		id = in.readUTF();
		label = in.readUTF();
	}
}

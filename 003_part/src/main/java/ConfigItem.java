/*
 * Stores one tag group's id, label and add-action label, and writes and reads them as three UTF
 * strings in that order. The setters keep every field non-null, so writeTo never meets a null.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A tag group of a destination's metadata: its id, label and the label of its "add" action.
 */
public class ConfigItem {

	private String id = "";
	private String label = "";
	private String actionLabel = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id == null ? "" : id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	public String getActionLabel() {
		return actionLabel;
	}

	public void setActionLabel(String actionLabel) {
		this.actionLabel = actionLabel == null ? "" : actionLabel;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(id);
		out.writeUTF(label);
		out.writeUTF(actionLabel);
	}

	/**
	 * Must read in the same order writeTo writes, or the labels shift into the wrong fields.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		id = in.readUTF();
		label = in.readUTF();
		actionLabel = in.readUTF();
	}
}

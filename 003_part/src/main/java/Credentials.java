/*
 * Keeps a photo's title, description, chosen visibility ids and tag name/value lists, and writes
 * them as one binary record. The record holds two strings, a counted list of visibilities, then a
 * counted list of tags, each tag with its own counted values. readFrom rebuilds the arrays from
 * those counts, so the two methods must change together.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The metadata of a photo upload: title, description, visibility and tag values.
 */
public class Credentials implements Persistable {

	private String title = "";
	private String description = "";
	/**
	 * Start as empty arrays so writeTo can take their lengths before anything is set. Callers of
	 * the array setters must pass non-null arrays, because writeTo reads their length.
	 */
	private String[] visibilities = new String[0];
	private TagEntry[] tags = new TagEntry[0];

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public String[] getVisibilities() {
		return visibilities;
	}

	public void setVisibilities(String[] visibilities) {
		this.visibilities = visibilities;
	}

	public TagEntry[] getTags() {
		return tags;
	}

	public void setTags(TagEntry[] tags) {
		this.tags = tags;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(title);
		out.writeUTF(description);
		out.writeInt(visibilities.length);
		for (int i = 0; i < visibilities.length; i++) {
			out.writeUTF(visibilities[i]);
		}
		out.writeInt(tags.length);
		for (int i = 0; i < tags.length; i++) {
			out.writeUTF(tags[i].getName());
			String[] values = tags[i].getValues();
			// Each tag writes its value count first so readFrom knows how many strings belong to
			// it; e.g. a tag with values {"a","b"} is written as name, 2, "a", "b".
			out.writeInt(values.length);
			for (int j = 0; j < values.length; j++) {
				out.writeUTF(values[j]);
			}
		}
	}

	public void readFrom(DataInputStream in) throws IOException {
		title = in.readUTF();
		description = in.readUTF();
		// The count read first sizes the array; a negative count in a damaged record throws before
		// any string is read.
		visibilities = new String[in.readInt()];
		for (int i = 0; i < visibilities.length; i++) {
			visibilities[i] = in.readUTF();
		}
		tags = new TagEntry[in.readInt()];
		for (int i = 0; i < tags.length; i++) {
			tags[i] = new TagEntry();
			tags[i].setName(in.readUTF());
			String[] values = new String[in.readInt()];
			for (int j = 0; j < values.length; j++) {
				values[j] = in.readUTF();
			}
			tags[i].setValues(values);
		}
	}
}

/*
 * Holds one gallery picture and the upload record in its MediaValueSet. writeTo and readFrom store
 * the fields in a fixed order and then hand the stream to the value set, so both sides must change
 * together and older records no longer read after a change. commit, reset and onUploaded move the
 * value set between a fresh, a cleared and a finished upload.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A picture of the gallery, by file URL: its title, size, date, mark, upload status
 * (-1 idle, 22 uploading, 23 uploaded) and progress, and its upload.
 */
public class MediaDescriptor implements Persistable {

	private String locator = "";
	private String title = "";
	private int size;
	private long timestamp;
	private int status = -1;
	private boolean marked;
	private int progress;
	private int mode = 1;
	private MediaValueSet valueSet = new MediaValueSet();

	public String getLocator() {
		return locator;
	}

	public void setLocator(String locator) {
		this.locator = locator;
	}

	public String getFileName() {
		return locator.substring(locator.lastIndexOf('/') + 1);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// A null title is stored as "" so writeUTF never receives null.
		this.title = title == null ? "" : title;
	}

	/** The date of the picture. */
	public String getDescription() {
		// The timestamp is read as milliseconds since the epoch, so 0 gives the epoch date.
		return new Date(timestamp).toString();
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/** 1: uploaded to the photo album, 2: sent as a postcard. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public MediaValueSet getValueSet() {
		return valueSet;
	}

	public MediaValueSet[] getValueSets() {
		// A one-element array wrapping the same value set, not a copy.
		return new MediaValueSet[] { valueSet };
	}

	/** Makes the upload a photo (1) or a postcard (2). */
	public void setState(int type) {
		valueSet.setItemType(type);
	}

	/** Starts a new upload of what was prepared. */
	public void commit() {
		// Keeps the destination, so once one is set isPending() turns true again for the new
		// upload.
		valueSet.setComplete(false);
		valueSet.setUploadId("0");
	}

	public void reset() {
		// Clearing the destination makes isPending() false.
		valueSet.setUploadId("0");
		valueSet.setDestinationId("");
	}

	public void onUploaded() {
		valueSet.setComplete(true);
		marked = false;
		// Shows the progress bar full and takes the picture off the marked set.
		progress = 100;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		// The order here must match readFrom field for field.
		out.writeUTF(locator);
		out.writeUTF(title);
		out.writeInt(size);
		out.writeLong(timestamp);
		out.writeInt(status);
		out.writeBoolean(marked);
		out.writeInt(progress);
		out.writeInt(mode);
		valueSet.writeTo(out);
	}

	public void readFrom(DataInputStream in) throws IOException {
		locator = in.readUTF();
		title = in.readUTF();
		size = in.readInt();
		timestamp = in.readLong();
		status = in.readInt();
		marked = in.readBoolean();
		progress = in.readInt();
		mode = in.readInt();
		valueSet.readFrom(in);
	}
}

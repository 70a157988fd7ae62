/*
 * Holds the upload of one picture and writes it out. getXmlBytes builds the metadata document: a
 * postcard (type 2) takes its content from item.toXml(), a photo from the credentials' title,
 * description, visibilities and tags. readFrom rebuilds the item through setItemType before
 * reading it, so the stored type picks the class that reads the following bytes. isPending needs a
 * destination and an unfinished upload.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The upload of a picture to a destination: what is sent (a photo with its metadata, or a postcard),
 * the upload id the server gave ("0" before the first request) and whether it is done.
 */
public class MediaValueSet implements Persistable {

	private Message item = new Message();
	private Credentials values = new Credentials();
	private String uploadId = "0";
	private String destinationId = "";
	private boolean complete;
	private int maxWidth;
	private int maxHeight;
	private int percentage;

	public Message getItem() {
		return item;
	}

	/** Makes the item a photo (1) or a postcard (2). */
	public void setItemType(int type) {
		if (item.getType() != type) {
			// The item is replaced only when the type changes, so a call with the same type keeps
			// its contents; any type but 2 gives a plain Message.
			item = type == 2 ? new ContactMessage() : new Message();
		}
	}

	public boolean isPending() {
		// An empty destination is never pending, even when the upload is not complete.
		return destinationId.length() > 0 && !complete;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public void setMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public Credentials getValues() {
		return values;
	}

	public void setValues(Credentials values) {
		this.values = values;
	}

	/** The metadata document sent before the picture. */
	public byte[] getXmlBytes() {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><upload>");
		if (item.getType() == 2) {
			xml.append(item.toXml());
		} else {
			// In the photo branch every text goes through escape, which turns characters above 126
			// into numeric references.
			xml.append("<title>").append(escape(values.getTitle())).append("</title>");
			xml.append("<description>").append(escape(values.getDescription())).append("</description>");
			xml.append("<visibilities>");
			String[] visibilities = values.getVisibilities();
			for (int i = 0; i < visibilities.length; i++) {
				// Each visibility is an empty element with only an id.
				xml.append("<visibility id=\"").append(escape(visibilities[i])).append("\" />");
			}
			xml.append("</visibilities><tags>");
			TagEntry[] tags = values.getTags();
			for (int i = 0; i < tags.length; i++) {
				// Each value of a tag becomes its own element repeating the tag name: a tag with
				// values {"a", "b"} gives two tag elements.
				String[] tagValues = tags[i].getValues();
				for (int j = 0; j < tagValues.length; j++) {
					xml.append("<tag id=\"").append(escape(tags[i].getName())).append("\">");
					xml.append(escape(tagValues[j])).append("</tag>");
				}
			}
			xml.append("</tags>");
		}
		xml.append("</upload>");
		return xml.toString().getBytes();
	}

	/** The data sent after the metadata: the postcard's own picture data, if any. */
	public byte[] getBodyBytes() {
		// Gives an empty array rather than null when there is no payload.
		return item.payload == null ? new byte[0] : item.payload;
	}

	/** Escapes a text for XML; characters outside ASCII become character references. */
	public static String escape(String text) {
		// Null reads as "", so an unset value gives an empty element.
		if (text == null) {
			return "";
		}
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') {
				out.append("&amp;");
			} else if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else if (c == '"') {
				out.append("&quot;");
			} else if (c == '\'') {
				out.append("&apos;");
			} else if (c > 126) {
				// Above 126 the code point is written in decimal: 'é' (233) becomes "&#233;";
				// characters below 32 pass through unchanged.
				out.append("&#").append((int) c).append(';');
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public void writeTo(DataOutputStream out) throws IOException {
		// maxWidth, maxHeight and percentage are not stored, so a new object read back has them at
		// 0.
		out.writeUTF(uploadId);
		out.writeUTF(destinationId);
		out.writeBoolean(complete);
		out.writeInt(item.getType());
		item.writeTo(out);
		values.writeTo(out);
	}

	public void readFrom(DataInputStream in) throws IOException {
		uploadId = in.readUTF();
		destinationId = in.readUTF();
		complete = in.readBoolean();
		// The type must be set before item.readFrom so the matching class reads the item's bytes.
		setItemType(in.readInt());
		item.readFrom(in);
		values.readFrom(in);
	}
}

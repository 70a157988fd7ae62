/*
 * A record of text fields and arrays of items and entries that writes itself to a data stream and
 * reads itself back in one fixed order. writeTo emits the strings as UTF, each array as an int
 * count followed by each element's own writeTo, and then the enabled flag. readFrom consumes
 * exactly the same sequence, so the two methods must change together. Fields start as empty
 * strings and empty arrays, so a new record writes without error.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConfigRecord implements Persistable {

	private String id = "";
	private String title = "";
	private String subtitle = "";
	private String author = "";
	private String summary = "";
	private String category = "";
	private String url = "";
	/**
	 * Empty arrays rather than null let writeTo write a count of zero with no extra check.
	 */
	private ConfigItem[] items = new ConfigItem[]{};
	private String footer = "";
	private ConfigEntry[] entries = new ConfigEntry[]{};

	private boolean enabled = true;
	
	public ConfigRecord() {
	}
	
	public void writeTo(DataOutputStream out) throws IOException {
		writeString( out, id );
		writeString( out, title );
		writeString( out, subtitle );
		writeString( out, author );
		writeString( out, summary );
		writeString( out, category );
		writeString( out, getUrl() );
		// The count comes before the elements so that readFrom can size the array first; a null
		// element throws here.
		out.writeInt( items.length );
		for( int i = 0; i < items.length; i++ ) {
			items[i].writeTo( out );
		}
		writeString( out, getFooter() );
		out.writeInt( entries.length );
		for( int i = 0; i < entries.length; i++ ) {
			entries[i].writeTo( out );
		}
		out.writeBoolean( enabled );
	}

	public void readFrom(DataInputStream in) throws IOException {
		id = in.readUTF();
		title = in.readUTF();
		subtitle = in.readUTF();
		author = in.readUTF();
		summary = in.readUTF();
		category = in.readUTF();
		setUrl( in.readUTF() );
		// A negative count from a corrupt stream makes this allocation throw.
		items = new ConfigItem[ in.readInt() ];
		for( int i = 0; i < items.length; i++ ) {
			items[i] = new ConfigItem();
			items[i].readFrom( in );
		}
		setFooter( in.readUTF() );
		entries = new ConfigEntry[ in.readInt() ];
		for( int i = 0; i < entries.length; i++ ) {
			entries[i] = new ConfigEntry();
			entries[i].readFrom( in );
		}
		enabled = in.readBoolean();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return this.summary;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCategory() {
		return this.category;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getUrl() {
		return this.url;
	}

	public String getFooter() {
		return this.footer;
	}

	public void setItems(ConfigItem[] items) {
		this.items = items;
	}

	public ConfigItem[] getItems() {
		return this.items;
	}

	public void setEntries(ConfigEntry[] entries) {
		this.entries = entries;
	}

	public ConfigEntry[] getEntries() {
		return this.entries;
	}

	/**
	 * Null is written as the empty string, so it reads back as "" and not as null.
	 */
	private void writeString(DataOutputStream out, String s) throws IOException {
		if( s != null ) {
			out.writeUTF( s );
		} else {
			out.writeUTF( "" );
		}
	}
	
}

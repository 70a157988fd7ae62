/*
 * Holds one upload destination: its identity and display texts, path, URL, price, login type and
 * account, state flags, and three nested objects for the destination's metadata, the upload
 * metadata and the account details. writeTo and readFrom share one fixed order: fifteen string,
 * int and boolean fields, then the three nested objects. readFrom reads into the nested objects
 * already held rather than creating new ones, so they must be non-null.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An upload target: its names, path, how the user logs in (authType 1 automatic, 2 user name and
 * password, 3 registration on the destination's site), the account and the metadata it takes.
 */
public class Destination implements Persistable {

	private String id = "";
	private String name = "";
	private String displayName = "";
	private String label = "";
	private String description = "";
	private String path = "";
	private String wapUrl = "";
	private String price = "";
	/**
	 * Defaults to 1, automatic login, for a destination built with no arguments.
	 */
	private int authType = 1;
	private String username = "";
	private String password = "";
	private boolean enabled = true;
	private boolean changed;
	private boolean authenticated;
	private boolean descriptionShown;
	private ConfigRecord metaData = new ConfigRecord();
	private Credentials credentials = new Credentials();
	private Credentials account = new Credentials();

	public Destination() {
	}

	/**
	 * label, wapUrl and price keep their empty defaults, and enabled stays true. The user name and
	 * password go through their setters, so null becomes "". The other strings are stored as given
	 * and must be non-null, because writeTo writes them with writeUTF; the three nested objects
	 * must be non-null as well.
	 */
	public Destination(String id, String name, String displayName, String description, String path,
			int authType, String username, String password, ConfigRecord metaData, Credentials credentials,
			Credentials account, boolean authenticated) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.description = description;
		this.path = path;
		this.authType = authType;
		setUsername(username);
		setPassword(password);
		this.metaData = metaData;
		this.credentials = credentials;
		this.account = account;
		this.authenticated = authenticated;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public void setWapUrl(String wapUrl) { this.wapUrl = wapUrl; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public int getAuthType() { return authType; }
	public void setAuthType(int authType) { this.authType = authType; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username == null ? "" : username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password == null ? "" : password; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void setChanged(boolean changed) { this.changed = changed; }
	public void setAuthenticated(boolean authenticated) { this.authenticated = authenticated; }
	public void setDescriptionShown(boolean descriptionShown) { this.descriptionShown = descriptionShown; }
	public ConfigRecord getMetaData() { return metaData; }
	public void setMetaData(ConfigRecord metaData) { this.metaData = metaData; }
	public Credentials getCredentials() { return credentials; }
	public void setCredentials(Credentials credentials) { this.credentials = credentials; }
	public Credentials getAccount() { return account; }
	public void setAccount(Credentials account) { this.account = account; }

	/**
	 * Every destination gives the same limit, the application-wide maximum JPEG width;
	 * getMaxHeight does the same for height.
	 */
	public int getMaxWidth() {
		return PixotaMIDlet.maximumJpegWidth;
	}

	public int getMaxHeight() {
		return PixotaMIDlet.maximumJpegHeight;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(id);
		out.writeUTF(name);
		out.writeUTF(displayName);
		out.writeUTF(label);
		out.writeUTF(description);
		out.writeUTF(path);
		out.writeUTF(wapUrl);
		out.writeUTF(price);
		out.writeInt(authType);
		out.writeUTF(username);
		out.writeUTF(password);
		out.writeBoolean(enabled);
		out.writeBoolean(changed);
		out.writeBoolean(authenticated);
		out.writeBoolean(descriptionShown);
		// The nested objects follow the flat fields, and readFrom reads them back in this same
		// order.
		metaData.writeTo(out);
		credentials.writeTo(out);
		account.writeTo(out);
	}

	public void readFrom(DataInputStream in) throws IOException {
		id = in.readUTF();
		name = in.readUTF();
		displayName = in.readUTF();
		label = in.readUTF();
		description = in.readUTF();
		path = in.readUTF();
		wapUrl = in.readUTF();
		price = in.readUTF();
		authType = in.readInt();
		username = in.readUTF();
		password = in.readUTF();
		enabled = in.readBoolean();
		changed = in.readBoolean();
		authenticated = in.readBoolean();
		descriptionShown = in.readBoolean();
		// Reads into the instances already held, so the record's values overwrite them in place,
		// and any other holder of the same object sees the change too.
		metaData.readFrom(in);
		credentials.readFrom(in);
		account.readFrom(in);
	}
}

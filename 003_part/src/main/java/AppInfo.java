import java.util.Hashtable;

/**
 * What the store knows of the application: its version and its albums by id
 * (records of id, name, temporary id, status, picture count).
 */
public class AppInfo {

	private String version;
	private Hashtable albumRecords;

	public AppInfo(String version, Hashtable albumRecords) {
		this.version = version;
		this.albumRecords = albumRecords;
	}

	public String getVersion() {
		return version;
	}

	public Hashtable getAlbumRecords() {
		return albumRecords;
	}
}

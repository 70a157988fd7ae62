import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The album timestamps: the one the server sent last and the one of the last completed sync.
 */
public class AlbumConfig implements Persistable {

	private String timestamp = "";
	private String storedTimestamp = "";

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getStoredTimestamp() {
		return storedTimestamp;
	}

	public void setStoredTimestamp(String storedTimestamp) {
		this.storedTimestamp = storedTimestamp;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(timestamp);
		out.writeUTF(storedTimestamp);
	}

	public void readFrom(DataInputStream in) throws IOException {
		timestamp = in.readUTF();
		storedTimestamp = in.readUTF();
	}
}

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The stored settings: activation, terms accepted (autoSync), country and language last seen,
 * network mode (101 roaming allowed), sticky-value mode (200 none, 201 defaults, 202 previous
 * values) and gallery order (500 to 504).
 */
public class Settings implements Persistable {

	public String activated = "0";
	public int networkMode = 100;
	public int mode = 201;
	private boolean autoSync;
	private String country = "";
	private String locale = "";
	private int syncCode = 503;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public boolean isAutoSync() {
		return autoSync;
	}

	public void setAutoSync(boolean autoSync) {
		this.autoSync = autoSync;
	}

	public int getSyncCode() {
		return syncCode;
	}

	public void setSyncCode(int syncCode) {
		this.syncCode = syncCode;
	}

	/** True when the metadata form starts from stored values. */
	public boolean isSettingEnabled() {
		return mode != 200;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(activated);
		out.writeInt(networkMode);
		out.writeInt(mode);
		out.writeBoolean(autoSync);
		out.writeUTF(country);
		out.writeUTF(locale);
		out.writeInt(syncCode);
	}

	public void readFrom(DataInputStream in) throws IOException {
		activated = in.readUTF();
		networkMode = in.readInt();
		mode = in.readInt();
		autoSync = in.readBoolean();
		country = in.readUTF();
		locale = in.readUTF();
		syncCode = in.readInt();
	}
}

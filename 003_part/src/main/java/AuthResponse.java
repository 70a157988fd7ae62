/**
 * A server answer made of "Key: value;" pairs.
 */
public class AuthResponse {

	private String body;

	public AuthResponse(String body) {
		this.body = body.trim();
	}

	/** The value after the key (for example "Upload:"), or null. */
	public String getValue(String key) {
		int start = body.indexOf(key);
		if (start == -1) {
			return null;
		}
		start += key.length();
		int end = body.indexOf(';', start);
		if (end == -1) {
			end = body.length();
		}
		return body.substring(start, end).trim();
	}

	public String toString() {
		return body;
	}
}

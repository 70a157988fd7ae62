/**
 * A refusal by the server: a class code (400 auth, 500 roaming, 600 subscription, 800 upload auth)
 * and its status code.
 */
public class ConnectionException extends Exception {

	private int statusCode;

	public ConnectionException(int code, int statusCode) {
		super(code + "/" + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}

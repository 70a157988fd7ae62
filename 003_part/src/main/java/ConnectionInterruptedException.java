/**
 * Signals that a connection was interrupted, carrying the caller's message.
 */
public class ConnectionInterruptedException extends Exception {

	public ConnectionInterruptedException(String message) {
		super(message);
	}
}

/**
 * An exception that carries a message and a location string, which it keeps in a private field.
 */
public class RedirectException extends Exception {

	private String location;

	public RedirectException(String message, String location) {
		super(message);
		this.location = location;
	}
}

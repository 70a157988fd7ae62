/**
 * A runtime failure of a cipher.
 */
public class BaseItem extends RuntimeException {

	public BaseItem() {
	}

	public BaseItem(String message) {
		super(message);
	}
}

/**
 * Told of a form item's change by FormItem.notifyStateChanged, which calls only the first listener
 * found from the item up its parents.
 */
public interface ItemListener {

	/**
	 * The argument is the item that changed, even when the listener belongs to a container above
	 * it.
	 */
	public void itemStateChanged(FormItem item);
}

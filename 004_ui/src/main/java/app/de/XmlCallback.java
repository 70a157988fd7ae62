/*
 * Empty ResultListener adapter; decoder listeners override only onResult, and the other methods do
 * nothing.
 */
package app.de;

public abstract class XmlCallback implements ResultListener {
	
	/** Called to report result */
	public void onResult(Object resource, String key) {
	}
	
	public void onAction(Object id, int progress, int max) {
	}
	
	public final void onClose() {
	}
}

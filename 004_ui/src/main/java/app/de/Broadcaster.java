/*
 * Holds the UiManager listeners of a service and shows each error to every one of them.
 */
package app.de;

import java.util.Enumeration;
import java.util.Vector;

/** Keeps the UI listeners that are shown the errors of a service. */
public abstract class Broadcaster {

	public Vector listeners = new Vector();

	public final void addListener(UiManager listener) {
		if (listener != null) {
			listeners.addElement(listener);
		}
	}

	public final void notifyError(String info, ErrorInfo e) {
		// The error is logged only in debug mode and is then shown by each listener in the order
		// they were added.
		logError(info, e.throwable);
		Enumeration en = listeners.elements();
		while (en.hasMoreElements()) {
			((UiManager) en.nextElement()).showError(e);
		}
	}

	public final void logError(String info, Throwable t) {
		if (Debug.isDebug()) {
			Debug.logError(info, t);
		}
	}

	public String describeError(Throwable t, Object info) {
		String message = t.getMessage();
		// Falls back to the error_global resource, and then to fixed English text, when the
		// throwable has no message.
		if (message == null) {
			message = (String) AppResources.getInstance().getString((Object) "error_global");
		}
		if (message == null) {
			message = "Sorry, an error occured";
		}
		return message;
	}
}

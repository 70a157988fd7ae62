/*
 * Keeps a list of UIManager listeners and logs errors only while debug logging is on.
 * notifyListeners logs an ErrorInfo and then shows it to every listener in the order they were
 * added. getErrorMessage picks the user text in this order: out-of-memory text, the throwable's
 * own message, a localized generic text, and finally a fixed English sentence.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

public abstract class AbstractErrorManager {
    /**
     * Raw Vector, but only UIManager instances are added, and notifyListeners and toString cast
     * every element to that type.
     */
    public Vector listeners = new Vector();
    
    public final void addListener(final UIManager listener) {
        // Null listeners are skipped, so the casts in notifyListeners and toString never meet
        // null.
        if (listener != null) {
            this.listeners.addElement(listener);
			
        }
    }
    
    public final void notifyListeners(final String logMsg, final ErrorInfo errorInfo) {
        // The error is logged before any listener sees it, and errorInfo must not be null because
        // its throwable is read here.
        this.logError(logMsg, errorInfo.throwable);
		
        final Enumeration elements = this.listeners.elements();
        while (elements.hasMoreElements()) {
            ((UIManager)elements.nextElement()).showError(errorInfo);
			
        }
    }
    
    public final void logError(final String logMsg, final Throwable throwable) {
        if (Log.isDebugOn()) {
            Log.logError(logMsg, throwable);
			
        }
    }
    
    public String getErrorMessage(final Throwable throwable, final Object object) {
        String s = null;
		
        // The throwable must not be null. The assignment inside the else-if keeps a non-null
        // message as the result, so an IOException with message "x" returns "x", and only a null
        // message falls through to the localized generic text.
        if (throwable instanceof OutOfMemoryError) {
            s = (String)ResourceManager.getInstance().getLocalized("error_out_of_memory");
			
        }
        else if ((s = throwable.getMessage()) == null) {
            s = (String)ResourceManager.getInstance().getLocalized("error_global");
			
        }
		
        if (s == null) {
            s = "Sorry, an error occured";
			
        }
		
        return s;
    }
    
    public final String toString() {
        final StringBuffer sbf = new StringBuffer("AbstractErrorManager[\n");
        Enumeration e = listeners.elements();
        while( e.hasMoreElements() ) {
            UIManager i = (UIManager)e.nextElement();
            sbf.append(i.toString()).append('\n');
			
        }
        sbf.append(']');
        return sbf.toString();
    }
}

/*
 * Base for commands that hold an input stream and at most one ErrorHandler, and pass results to
 * that handler through report. Error logging and the UIManager listener list come from
 * AbstractErrorManager. Its getErrorMessage overrides the inherited one and ignores the
 * throwable's own message, so the user sees only localized text or the fixed fallback.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public abstract class AbstractCommand extends AbstractErrorManager implements Listener {
    public InputStream input;
    public ErrorHandler listener;
    
    public AbstractCommand(final InputStream in) {
        this.input = in;
    }
    
    /**
     * Replaces any earlier handler, so only the most recently selected handler receives reports.
     */
    public final void onSelect(final ErrorHandler listener) {
        this.listener = listener;
		
    }
    
    public final void report(final Object context, final String message) {
        // With no handler selected, the report is dropped without any error.
        if (this.listener != null) {
            this.listener.onResult(context, message);
			
        }
    }
    
    public abstract void onStart();
    
    public final void closeReader(final Reader reader) {
        if (reader != null) {
            try {
                reader.close();
				
            } catch (IOException e) {
                this.logError("AbstractCommand.closeReader ", e);
                e.printStackTrace();
				
            }
        }
    }
    
    public final String getErrorMessage(final Throwable throwable, final Object object) {
		
        String msg = null;
		
        if (throwable instanceof OutOfMemoryError) {
            msg = (String)ResourceManager.getInstance().getLocalized("error_out_of_memory");
			
        }
        else {
            msg = (String)ResourceManager.getInstance().getLocalized("error_global");
			
        }
		
        // Fallback for when the localized lookup yields null.
        if (msg == null) {
            msg = "Sorry, an error occured";
			
        }
		
        return msg;
    }
}

/*
 * Keeps a bounded log in one shared Form and brings it to the front of the Display set by
 * setDisplay.
 */
package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * On-screen log (debug flag com-lorvotro-midp-ui-Debug-output-console).
 */
public final class DebugConsole {
    private static final Form form = new Form("Console");
    private static Display display;

    private DebugConsole() {
    }

    public static final void setDisplay(Display d) {
        display = d;
    }

    public static final void append(String text) {
        synchronized (form) {
            // At 50 items the oldest is removed before the new one is added, so the form never
            // holds more than 50. The lock on form keeps that check and both changes together.
            if (form.size() >= 50) {
                form.delete(0);
            }
            form.append(text);
        }
    }

    public static final void showMessage(String text) {
        append(text + '\n');
        // Without setDisplay the text is only appended to the form and is not shown.
        if (display != null) {
            display.setCurrent(form);
        }
    }
}

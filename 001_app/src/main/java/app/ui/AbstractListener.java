/*
 * Supplies empty default callbacks for results, progress updates and refresh, with the last two
 * fixed as no-ops.
 */
package app.ui;

public abstract class AbstractListener implements ErrorHandler {

    public void onResult(Object task, String text) {
    }

    public final void update(Object task, int pos, int len) {
    }

    public final void refresh() {
    }
}

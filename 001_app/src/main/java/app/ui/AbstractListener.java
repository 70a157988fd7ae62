package app.ui;

public abstract class AbstractListener implements ErrorHandler {

    public void onMessage(Object task, String text) {
    }

    public final void onProgress(Object task, int pos, int len) {
    }

    public final void onDone() {
    }
}

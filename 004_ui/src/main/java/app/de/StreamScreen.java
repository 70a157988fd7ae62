/*
 * Abstract base holding an input stream and a result listener for subclasses that implement
 * update. dispatch forwards a key and value to the listener when one is set. describeError ignores
 * its arguments and returns the localized error_global text, or a fixed English sentence if the
 * lookup fails or yields null.
 */
package app.de;

import java.io.InputStream;

public abstract class StreamScreen extends Broadcaster
    implements Updatable {
    public InputStream stream;
    public ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public final void dispatch(Object key, String value) {
        if (listener != null) {
            listener.onResult(key, value);
        }
    }

    public final String describeError(Throwable throwable, Object key) {
        String errorMsg = null;
        try {
            errorMsg =
                (String)AppResources.getInstance().getString((Object)"error_global");
        } catch (Exception ex) {
            Debug.logLine("err in dispatchMessage");
        }
        if (errorMsg == null)
            errorMsg = "Sorry, an error occured";
        return errorMsg;
    }

    public abstract void update();


    public StreamScreen(InputStream stream) {
        this.stream = stream;
    }

}

/*
 * Button screen that reports its index to a single ResultCallback on both activation and
 * deactivation, keeping a state byte of 1 while active and 0 otherwise. Through ValueSource it
 * returns the color given at construction as its size and that state as its byte.
 */
package app.ui;

public final class SoftButton extends KeyedScreen implements app.ui.ValueSource {

    private int value, index;
    private byte state;
    /**
     * For buttons there is one listener
     */
    public app.ui.ResultCallback listener;

    public SoftButton(String text, int color, int index, app.ui.ResultCallback listener) {
        this(text, color, index);
        this.listener = listener;
    }

    public SoftButton(String text, int color, int index) {
        super(text);
        value = color;
        this.index = index;
        setLayoutFlags(16);
    }


    public final void onDeactivate() {
        state = 0;
        if (listener != null) {
            listener.onResult(this, index);
        }
    }

    public final void onActivate() {
        state = 1;
        if (listener != null) {
            listener.onResult(this, index);
        }
    }

    public final int getSize() {
        return value;
    }

    public final byte readByte() {
        return state;
    }

}

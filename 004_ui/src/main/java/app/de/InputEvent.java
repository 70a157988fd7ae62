/*
 * Base for events with a done flag, false until markDone.
 */
package app.de;

public abstract class InputEvent {
    public boolean done;

    public InputEvent() {
        this.done = false;
    }

    public final void markDone() {
        this.done = true;
    }
}

/*
 * Receives an object plus two int values through onAction and an end notice through onClose.
 */
package app.de;

public interface ParserListener {
    public abstract void onAction(Object obj, int i, int j);

    public abstract void onClose();
}

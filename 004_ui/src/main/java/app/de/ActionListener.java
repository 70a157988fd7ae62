/*
 * Callback through which a widget passes an action code to its owner.
 */
package app.de;

public interface ActionListener {

	void handleKey(Layoutable source, int code);
}

/*
 * Read and replace the key codes a widget reacts to.
 */
package app.de;

public interface KeyBinding {

	int[] getKeyCodes();

	void setKeyCodes(int[] keyCodes);
}

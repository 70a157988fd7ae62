/*
 * Contract for a widget that is pressed and then released.
 */
package app.de;

public interface Activatable {

	boolean press();

	void release();
}

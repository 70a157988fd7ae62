/*
 * Declares one method, refresh, for objects that can be asked to update their content.
 */
package app.de;

public interface Refreshable {

	public void refresh();
}

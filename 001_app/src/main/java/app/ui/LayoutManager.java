/*
 * Callback invoked with a Container component.
 */
package app.ui;

public interface LayoutManager {
	
	public void onItem(Container component);
}

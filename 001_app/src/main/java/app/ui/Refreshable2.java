/*
 * Contract for objects that can be refreshed and report whether they are ready.
 */
package app.ui;

public interface Refreshable2
{
	public void refresh();
        public boolean isReady();
}

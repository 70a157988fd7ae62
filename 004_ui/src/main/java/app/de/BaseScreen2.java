/*
 * Screen base that makes itself AppState's current screen on show and puts back the previously
 * current screen on hide.
 */
package app.de;

public abstract class BaseScreen2 extends Container {
	private Widget previousScreen;

	public BaseScreen2() {
	}

	public BaseScreen2(String name) {
		super(name);
	}


	// remembers the current screen so hide() can restore it
	public void show() {
		AppState.getInstance();
		previousScreen = AppState.getCurrentScreen();
		visible = true;
		AppState.setCurrentScreen(this);
		repaint();
	}

	/**
	 * Restores the screen that show saved, then repaints everything so the restored screen is
	 * redrawn.
	 */
	public final void hide() {
		AppState appState = AppState.getInstance();
		AppState.setCurrentScreen(previousScreen);
		visible = false;
		appState.repaintAll();
	}

}

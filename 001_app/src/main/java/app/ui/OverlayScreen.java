/*
 * On show, records the dispatcher instance, enables itself and becomes current; hide restores the
 * recorded value as current, disables itself and repaints.
 */
package app.ui;

public abstract class OverlayScreen extends Container {
	private Widget previousDisplayable;		

	public OverlayScreen() {
	}

	public OverlayScreen(String id) {
		super(id);
	}
	
	public void show() {
		Dispatcher.getInstance();
		
		previousDisplayable = Dispatcher.getInstance();
			
		enabled = true;
		Dispatcher.setCurrent(this);
		requestRepaint();		
	}
	
	public final void hide() {
		Dispatcher dispatcher = Dispatcher.getInstance();
		
		Dispatcher.setCurrent(previousDisplayable);
		enabled = false;		
		dispatcher.repaint();
	}
}

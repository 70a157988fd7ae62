/*
 * Holds the one full-screen canvas and the static current screen and current widget that receive
 * input. The canvas key callbacks post KeyPress events into a queue, and only the head of the
 * queue is handed to the TaskWorker. Once dispatch handles an event, it removes that event and
 * hands on the next, so widgets get events one at a time and in arrival order. Painting draws the
 * container tree and then the current screen over it. release stops input and clears the
 * singleton, so a later getInstance builds a fresh instance.
 */
package app.de;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/** Root container: owns the canvas, turns its keys into events for the event thread and paints the widget tree. */
public final class AppState extends Container {

	/**
	 * Created lazily by getInstance and set back to null by release.
	 */
	private static AppState instance;
	/**
	 * The current screen is painted over the tree and is offered input before currentWidget.
	 */
	private static Widget currentScreen;
	private static Widget currentWidget;

	public Canvas canvas;
	public Display display;
	public TaskWorker taskWorker;
	private boolean active = true;
	/** Events posted and not yet handled; the first is with the event thread, which holds one at a time. */
	final Vector events = new Vector();

	private AppState() {
		super();
		canvas = new Canvas() {
			protected void paint(Graphics g) {
				AppState.this.paintAll(g);
			}

			protected void keyPressed(int keyCode) {
				post(new KeyPress(keyCode, (byte) 1));
			}

			protected void keyRepeated(int keyCode) {
				// Auto-repeat is posted as a press, just like a new key press.
				post(new KeyPress(keyCode, (byte) 1));
			}

			protected void keyReleased(int keyCode) {
				post(new KeyPress(keyCode, (byte) 0));
			}
		};
		canvas.setFullScreenMode(true);
		setWidth(canvas.getWidth());
		setHeight(canvas.getHeight());
		taskWorker = new TaskWorker();
	}

	public static final synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}

	public static final Widget getCurrentScreen() {
		return currentScreen;
	}

	public static final void setCurrentScreen(Widget screen) {
		currentScreen = screen;
	}

	public static final Widget getCurrentWidget() {
		return currentWidget;
	}

	public static final void setCurrentWidget(Widget widget) {
		currentWidget = widget;
	}

	/** Queues an event; the event thread gets it once it has handled the ones before. */
	private void post(InputEvent event) {
		// Input is dropped while the state is inactive, that is after setActive(false) or release.
		if (!active || taskWorker == null) {
			return;
		}
		synchronized (events) {
			events.addElement(event);
			// The worker is given the event only when it has become the sole entry; otherwise
			// dispatch forwards it after the events ahead of it are handled.
			if (events.size() == 1) {
				taskWorker.enqueue(event);
			}
		}
	}

	public final void dispatch(InputEvent event) {
		try {
			// Input goes to the screen if there is one, otherwise to the current widget, and to
			// this root container when both are null.
			Widget target = currentScreen != null ? currentScreen : currentWidget;
			if (target != null) {
				target.handleEvent(event);
			} else {
				handleEvent(event);
			}
		} finally {
			synchronized (events) {
				events.removeElement(event);
				if (!events.isEmpty()) {
					taskWorker.enqueue((InputEvent) events.firstElement());
				}
			}
		}
	}

	public final void post(Runnable r) {
		if (display != null) {
			display.callSerially(r);
		}
	}

	private void paintAll(Graphics g) {
		paint(g);
		Widget overlay = currentScreen;
		if (overlay != null) {
			// The clip is reset to the whole canvas, so the screen is drawn in full, whatever clip
			// the tree's painting left.
			g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			overlay.paint(g);
		}
	}

	public final void repaintWidget(Widget widget) {
		canvas.repaint(widget.x, widget.y, widget.width, widget.getHeight2());
	}

	public final void repaintAll() {
		canvas.repaint();
	}

	public final void setActive(boolean active) {
		this.active = active;
		// On reactivation, the canvas is shown again if some other displayable has taken the
		// display.
		if (active && display != null && display.getCurrent() != canvas) {
			display.setCurrent(canvas);
		}
	}

	public final void release() {
		active = false;
		taskWorker.shutdown();
		taskWorker.enqueue(new KeyPress(0, (byte) 0));
		currentScreen = null;
		currentWidget = null;
		// This locks the same monitor as the static synchronized getInstance, so clearing the
		// instance cannot interleave with a lookup.
		synchronized (AppState.class) {
			instance = null;
		}
	}
}

package app.de;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/** Root container: owns the canvas, turns its keys into events for the event thread and paints the widget tree. */
public final class AppState extends Container {

	private static AppState instance;
	private static Widget currentScreen;
	private static Widget currentWidget;

	public Canvas canvas;
	public Display display;
	public TaskWorker taskWorker;
	private boolean active = true;
	private int keyDelay;
	private volatile InputEvent dispatched;
	private final Object dispatchLock = new Object();

	private AppState() {
		super();
		String delay = Config.getProperty("key-pressed-delay");
		keyDelay = (delay != null) ? Integer.parseInt(delay) : 0;
		canvas = new Canvas() {
			protected void paint(Graphics g) {
				AppState.this.paintAll(g);
			}

			protected void keyPressed(int keyCode) {
				post(new KeyPress(keyCode, (byte) 1));
			}

			protected void keyRepeated(int keyCode) {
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

	public static final AppState getInstance() {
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

	/** Hands an event to the event thread and waits a little until it is taken. */
	private void post(InputEvent event) {
		if (!active || taskWorker == null) {
			return;
		}
		synchronized (dispatchLock) {
			taskWorker.enqueue(event);
			long end = System.currentTimeMillis() + keyDelay;
			long left;
			while (dispatched != event && (left = end - System.currentTimeMillis()) > 0) {
				try {
					dispatchLock.wait(left);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public final void dispatch(InputEvent event) {
		synchronized (dispatchLock) {
			dispatched = event;
			dispatchLock.notifyAll();
		}
		Widget target = currentScreen != null ? currentScreen : currentWidget;
		if (target != null) {
			target.handleEvent(event);
		} else {
			handleEvent(event);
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
		instance = null;
	}
}

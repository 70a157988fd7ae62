/*
 * Renders pictures on its own thread from a queue. load adds names and wakes the thread; run takes
 * them in order, renders outside the lock at the source's size and reports to the listener; stop
 * ends the thread once the current render is done.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads pictures at the size of its source, one after the other, for a listener:
 * 200 with {name, image} when one is loaded, 400 with {name} when it cannot be.
 */
public class MediaLoader implements Runnable {

	private LoadSource source;
	private EventHandler listener;
	private Vector names = new Vector();
	private boolean stopped;

	public MediaLoader(LoadSource source) {
		this.source = source;
	}

	public void setListener(EventHandler listener) {
		this.listener = listener;
	}

	public synchronized void load(String[] items) {
		for (int i = 0; i < items.length; i++) {
			// Names still queued are skipped; a name already taken out can be queued again.
			if (!names.contains(items[i])) {
				names.addElement(items[i]);
			}
		}
		notifyAll();
	}

	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	public void run() {
		ImageRenderer renderer = ImageScalerFactory.create(PixotaMIDlet.thumbnailCreation, ModelFacade.getInstance());
		while (true) {
			String name;
			synchronized (this) {
				// Waits in a loop so a wakeup with nothing to do waits again; interrupts are
				// ignored.
				while (names.isEmpty() && !stopped) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				// Checked before the queue, so names still waiting are dropped on stop.
				if (stopped) {
					return;
				}
				name = (String) names.elementAt(0);
				names.removeElementAt(0);
			}
			Image image = null;
			try {
				// The size is read per picture, so a change applies from the next one.
				image = renderer.renderImage(name, source.getWidth(), source.getHeight());
			} catch (Throwable e) {
				System.out.println("[MediaLoader] " + name + ": " + e);
			}
			// Called on the loader thread; with no listener the result is dropped.
			if (listener != null) {
				if (image != null) {
					listener.onEvent(this, 200, new Object[] { name, image });
				} else {
					listener.onEvent(this, 400, new Object[] { name });
				}
			}
		}
	}
}

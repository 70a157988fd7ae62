/*
 * Background thread, started by its own constructor, that passes input events to AppState one at a
 * time. enqueue fills a single slot, so an event still waiting there is replaced by a newer one.
 * run takes the slot under the lock, waits while it is empty, and dispatches outside the lock.
 */
package app.de;

public final class TaskWorker extends Thread {

	private volatile InputEvent current;

	private volatile InputEvent queued;

	private boolean running = true;

	public TaskWorker() {
		super();
		this.start();
	}

	public final void enqueue(InputEvent aEvent) {
		synchronized (this) {
			this.queued = aEvent;
			notifyAll();
		}
	}

	public final void run() {
		while (running) {
			while (current == null) {
				synchronized (this) {
					if (queued != null) {
						current = queued;
						queued = null;
					}
					try {
						if (current == null) {
							wait();
						}
					} catch (final Throwable t) {
						Debug.logError("+ERROR+", t);
					}
				}
			}			
			try {
				if (running && (current != null)) {
					AppState.getInstance().dispatch(current);
				}
			} catch (final Throwable e) {
				Debug.logError("ERROR " + current, e);
				System.gc();
			} finally {
				// Cleared even after a failure, so the loop goes back to waiting for the next
				// event.
				current = null;
			}
		}
	}

	public final synchronized void shutdown() {
		this.running = false;
	}

}

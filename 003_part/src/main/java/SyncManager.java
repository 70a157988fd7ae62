import java.util.Vector;

/**
 * The upload queue: runs the queued uploads one after the other and turns their failures into
 * model events (connection_failure, connection_no_network, connection_resume, roaming,
 * subscription_failure, authentication). A failed upload stays queued until resume().
 */
public class SyncManager implements EventHandler, Runnable {

	private ModelFacade model;
	private Vector queue = new Vector();
	private Vector pendingEvents;
	private HttpUploadConnection current;
	private Thread worker;
	private boolean paused;
	private boolean halted;
	private boolean offline;

	public SyncManager(ModelFacade model) {
		this.model = model;
	}

	/** Queues a request's upload of a picture; an earlier one of the picture that is not running leaves the queue. */
	public synchronized void addUpload(HttpUploadConnection upload) {
		for (int i = queue.size() - 1; i >= 0; i--) {
			HttpUploadConnection queued = (HttpUploadConnection) queue.elementAt(i);
			if (queued != current && queued.getDestinationKey().equals(upload.getDestinationKey())) {
				queue.removeElementAt(i);
			}
		}
		queue.addElement(upload);
		kick();
	}

	/** Runs the queue again after a failure, unless it is paused. */
	public synchronized void start() {
		halted = false;
		kick();
	}

	/** Stops the queue; the running upload is interrupted and stays queued. */
	public synchronized void pause() {
		paused = true;
		if (current != null) {
			current.setConnected(false);
			current.forceCloseConnections();
		}
	}

	public synchronized void resume() {
		paused = false;
		halted = false;
		kick();
	}

	/** Drops the queued uploads. */
	public synchronized void cancel() {
		pause();
		queue.removeAllElements();
	}

	public synchronized void reset() {
		cancel();
		paused = false;
		halted = false;
	}

	/** Lets the queued uploads go on while roaming. */
	public synchronized void flush() {
		for (int i = 0; i < queue.size(); i++) {
			((HttpUploadConnection) queue.elementAt(i)).setRoamingAllowed(true);
		}
	}

	public synchronized void refresh() {
		kick();
	}

	public void setPendingEvents(Vector events) {
		pendingEvents = events;
	}

	/** True while uploads are queued. */
	public synchronized boolean isEnabled() {
		return !queue.isEmpty();
	}

	private void kick() {
		if (worker == null && !paused && !halted && !queue.isEmpty()) {
			worker = new Thread(this);
			worker.start();
		}
	}

	public void run() {
		while (true) {
			HttpUploadConnection upload;
			synchronized (this) {
				if (paused || halted || queue.isEmpty()) {
					worker = null;
					return;
				}
				upload = (HttpUploadConnection) queue.elementAt(0);
				current = upload;
			}
			MediaDescriptor md = model.getOrCreateMedia(upload.getDestinationKey());
			if (md.getValueSet().isComplete()) {
				md.commit();
			}
			upload.run();
			synchronized (this) {
				current = null;
				if (upload.isFinished()) {
					queue.removeElement(upload);
				}
			}
		}
	}

	public void onEvent(Object source, int code, Object data) {
		String type = null;
		String value = null;
		synchronized (this) {
			if (code == 900 && offline) {
				offline = false;
				type = "connection_resume";
			} else if (code != 900 && code != 200) {
				halted = true;
				if (paused || code == 300) {
					return;
				}
				if (code == 700) {
					offline = true;
					type = "connection_no_network";
				} else if (code == 500) {
					type = "roaming";
				} else if (code == 600) {
					type = "subscription_failure";
				} else if (code == 400 || code == 800) {
					type = "authentication";
					value = String.valueOf(61);
				} else {
					type = "connection_failure";
				}
			}
		}
		if (type != null) {
			model.beginUpdate();
			model.fireEvent(type, value);
		}
	}
}

/*
 * Notifies listeners of model changes. beginUpdate marks a change, and the next fireEvent clears
 * the mark and delivers the event; any fireEvent without a beginUpdate before it is dropped.
 */
import java.util.Vector;

/**
 * An observable model: listeners get the events fired after beginUpdate().
 */
public class BaseFacade {

	private Vector listeners = new Vector(5);
	private boolean changed = false;

	public void addListener(ModelListener listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public synchronized void beginUpdate() {
		changed = true;
	}

	public void fireEvent(String type, Object data) {
		ModelListener[] targets;
		synchronized (this) {
			if (!changed) {
				return;
			}
			changed = false;
			// The listeners are copied under the lock, so they are called outside it.
			targets = new ModelListener[listeners.size()];
			listeners.copyInto(targets);
		}
		for (int i = 0; i < targets.length; i++) {
			targets[i].onModelEvent(this, type, data);
		}
	}
}

/*
 * Keeps a Vector of keys beside the hashtable; put, remove and clear keep it in step, and keys and
 * elements read from it.
 */
package app.de;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** A Hashtable that enumerates its keys and values in the order they were put. */
public final class PropertyTable extends Hashtable {

	private Vector order = new Vector();

	public Object put(Object key, Object value) {
		Object old = super.put(key, value);
		// Putting a key again moves it to the end: a, b, then a gives b, a.
		order.removeElement(key);
		order.addElement(key);
		return old;
	}

	public Object remove(Object key) {
		Object old = super.remove(key);
		// Hashtable holds no null values, so a non-null result means the key was present.
		if (old != null) {
			order.removeElement(key);
		}
		return old;
	}

	public void clear() {
		super.clear();
		order.removeAllElements();
	}

	public Enumeration keys() {
		return order.elements();
	}

	/**
	 * Returns a snapshot; later changes to the table do not show in it.
	 */
	public Enumeration elements() {
		Vector values = new Vector();
		for (Enumeration e = order.elements(); e.hasMoreElements();) {
			values.addElement(super.get(e.nextElement()));
		}
		return values.elements();
	}
}

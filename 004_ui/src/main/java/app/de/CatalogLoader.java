/*
 * Each source counts for a rounded-up share of 100/count percent. onAction replaces that source's
 * previous share with the new one and forwards the sum to item as a figure out of 100. A finished
 * source is dropped from the table, but its share stays in the sum. count must be positive,
 * because it is used as a divisor.
 */
package app.de;

import java.util.Hashtable;

/** Sums the progress of several tasks into one percentage for a progress display. */
public final class CatalogLoader implements ParserListener {

	public ParserListener item;
	public final int count;
	private int status = 0;
	private Hashtable states = new Hashtable();

	public CatalogLoader(ParserListener target, int count) {
		this.item = target;
		this.count = count;
	}

	public CatalogLoader(int count) {
		this(null, count);
	}

	public final void onAction(Object source, int total, int done) {
		if (total <= 0) {
			// A total of zero or less is treated as 1, which avoids division by zero.
			total = 1;
		}
		int[] last = (int[]) states.get(source);
		if (last != null) {
			status -= share(last[0], last[1]);
		}
		if (done >= total) {
			states.remove(source);
		} else {
			states.put(source, new int[] {done, total});
		}
		status += share(done, total);
		if (item != null) {
			item.onAction(source, 100, status);
		}
	}

	private int share(int done, int total) {
		// For example, with count 2 and 1 of 3 done, the share is 100/6, which is 16 with
		// remainder 4, rounded up to 17; at 3 of 3 it is exactly 50.
		int percent = (done * 100) / (total * count);
		if ((done * 100) % (total * count) != 0) {
			percent++;
		}
		return percent;
	}

	public final void onClose() {
		if (item != null) {
			item.onClose();
		}
	}
}

/*
 * Lists one button per item of the BillingManager's current catalog, in the catalog's order,
 * titled with the catalog text. Confirming a choice records the selected index and sets loading;
 * backing out pops the catalog. In both cases the screen returns to the previous one.
 */
package app.de;

import java.util.Enumeration;

/** The choices of a billing answer; choosing one hands it to the player screen to process. */
public final class BillingScreen extends ListScreen {

	public BillingScreen() {
		// The current catalog must be set before this screen is built.
		super("BILLING", BillingManager.getInstance().currentCatalog.text);
		add(new CommandButton("bOk", 2106, 106, this));
		for (Enumeration e = BillingManager.getInstance().currentCatalog.items.elements(); e.hasMoreElements();) {
			list.add(new ActionButton(null, ((BillingItem) e.nextElement()).text, this, 2105, 0));
		}
	}

	public final void onHide() {
		super.onHide();
		list.layout();
		// When the screen is hidden, the list is reset to its first entry.
		list.selectIndex(0);
		repaint();
	}

	public final void handleKey(Layoutable source, int code) {
		if (source.getAlignment() != 1) {
			return;
		}
		BillingManager billing = BillingManager.getInstance();
		// This branch is taken for a list button, recognised by width 2105, or for code 106.
		if (source.getWidth() == 2105 || code == 106) {
			billing.currentIndex = list.selectedIndex;
			billing.loading = true;
			UiManager.getInstance().goBack();
		} else if (code == 104) {
			billing.popCatalog();
			UiManager.getInstance().goBack();
		} else if (code == 107) {
			list.selectPrevious();
		} else if (code == 108) {
			list.selectNext();
		}
	}
}

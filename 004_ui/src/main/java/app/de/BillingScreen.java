package app.de;

import java.util.Enumeration;

/** The choices of a billing answer; choosing one hands it to the player screen to process. */
public final class BillingScreen extends BaseScreen {

	private ItemList list;

	public BillingScreen() {
		name = "BILLING";
		layoutManager = new LayoutApplier();
		Catalog catalog = BillingManager.getInstance().currentCatalog;
		add(new ImagePanel("header"));
		WrappedLabel caption = new WrappedLabel("caption", catalog.text);
		add(caption);
		caption.setWrap(false);
		list = new ItemList("list");
		add(list);
		applyKeyCodes(list, leftKeys);
		CommandButton button = new CommandButton("bNext", 2207, 108, this);
		add(button);
		applyKeyCodes(button, fireKeys);
		button = new CommandButton("bPrevious", 2208, 107, this);
		add(button);
		applyKeyCodes(button, downKeys);
		add(new ImagePanel("cpane"));
		add(new CommandButton("bBack", 2104, 104, this));
		add(new CommandButton("bOk", 2106, 106, this));
		for (Enumeration e = catalog.items.elements(); e.hasMoreElements();) {
			list.add(new ActionButton(null, ((BillingItem) e.nextElement()).text, this, 2105, 0));
		}
	}

	public final void onResourcesLoaded(ThemeChild resources) {
		((LayoutApplier) layoutManager).setProperties(resources);
	}

	public final void onHide() {
		super.onHide();
		list.layout();
		list.selectIndex(0);
		repaint();
	}

	public final void handleKey(Layoutable source, int code) {
		if (source.getAlignment() != 1) {
			return;
		}
		BillingManager billing = BillingManager.getInstance();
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

	public final void refresh() {
	}
}

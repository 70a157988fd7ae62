/*
 * Shows the discovery engine's current items as a list: folders open in place, tracks are selected
 * and played. populateList rebuilds the whole list from the engine each time, and Back walks the
 * engine's history up before leaving the screen.
 */
package app.de;

import java.util.Enumeration;
import java.util.Vector;

/** The search results, browsed and played like the catalog. */
public final class ResultsScreen extends ListScreen {

	public ResultsScreen() {
		super("RESULTS", "");
	}

	private static DiscoveryEngine engine() {
		return (DiscoveryEngine) AppRegistry.getInstance().get("DISCOVERY_ENGINE");
	}

	public final void onHide() {
		super.onHide();
		// On hiding, the list is rebuilt from the engine with the first entry selected.
		populateList(null);
	}

	private void populateList(MenuItem current) {
		DiscoveryEngine engine = engine();
		list.reset();
		// Status -11 gives an empty list and, at the end, the no-results dialog.
		Vector items = engine.lastStatus == -11 ? new Vector() : engine.getItems();
		if (items == null) {
			items = new Vector();
		}
		ThemeChild skin = UiManager.getInstance().mainScreen;
		for (Enumeration e = items.elements(); e.hasMoreElements();) {
			MenuItem item = (MenuItem) e.nextElement();
			String icon = item.itemType == 1 ? "img_catalog" : "img_track";
			list.add(new ActionButton(skin.getImage(icon + ".img"), skin.getImage(icon + "_sel.img"), item.text, this,
					2105, 0, item.visible));
		}
		list.layout();
		if (list.size() > 0) {
			// Selects the folder just left when going back; if it is not found, the first entry.
			int index = current != null ? items.indexOf(current) : 0;
			list.selectIndex(index > -1 ? index : 0);
		}
		// At the top of the history the caption shows the search query, deeper down the open
		// folder's name.
		caption.setText(engine.isHistoryEmpty() ? engine.query : engine.currentItem().text);
		repaint();
		if (engine.lastStatus == -11) {
			showDialog((String) AppResources.getInstance().getString((Object) "error_search_noresults"), "MessageDialog");
		}
	}

	public final void handleKey(Layoutable source, int code) {
		if (source.getAlignment() != 1) {
			return;
		}
		DiscoveryEngine engine = engine();
		if (source.getWidth() == 200104) {
			super.handleKey(source, code);
		} else if (source.getWidth() == 2105) {
			// The list index is used into the engine's items, which holds because the list was
			// built from those items in order.
			MenuItem item = (MenuItem) engine.getItems().elementAt(list.selectedIndex);
			if (item.itemType == 1) {
				engine.navigateInto(item.getId());
				populateList(null);
			} else {
				engine.selectItem(item);
				CatalogScreen.showPlayer();
				engine.playCurrent();
			}
		} else if (code == 104) {
			// At the top Back leaves the screen; otherwise the folder being left is kept so the
			// rebuilt list selects it.
			if (engine.isHistoryEmpty()) {
				UiManager.getInstance().goBack();
			} else {
				MenuItem folder = engine.currentItem();
				engine.navigateBack();
				populateList(folder);
			}
		} else if (code == 107) {
			list.selectPrevious();
		} else if (code == 108) {
			list.selectNext();
		}
	}
}

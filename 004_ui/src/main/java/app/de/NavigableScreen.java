/*
 * Browses a tree of DataStorage levels: current is the level on screen, and history holds the
 * parents passed through. Moving into a child pushes current, loads the child's page and then
 * saves the parent's state. Moving back saves and clears the level being left, then reloads the
 * popped parent. Selecting an item builds a playlist from the current level's visible children of
 * item type 0 and hands it to the player registered as PLAYER.
 */
package app.de;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Screen navigating a hierarchy of data storages, keeping the visited
 * levels in a history stack.
 */
public abstract class NavigableScreen extends BasePlayer {

	public DataStorage current;
	public Stack history = new Stack();
	
	/**
	 * Constructs screen for given resources.
	 *
	 * @param stack
	 */
	public NavigableScreen(ScreenStackManager stack, AppResources resources, ResultList storage) {
		super(stack, resources, storage);
	}

	public final Vector getItems() {
		if (current != null)
			return current.getChildren();
		else
			return null;
	}

	/**
	 * Load failures are printed and swallowed, leaving the data as it was.
	 */
	public static final void loadPage(DataStorage data, int itemsPerPage) {
		try {
			data.load(itemsPerPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Navigates into MenuItem with given ItemID.
	 * 
	 * @param id item ID.
	 */
	public final Vector navigateInto(Integer id) {
		DataStorage temp = current;
		history.push(current);
		// id must name an entry of the current level, because the child's page is read right
		// after.
		current = (DataStorage) current.getEntry(id);
		loadPage(current, current.page);
		// save state of parent folder
		temp.saveState();
		return getItems();
	}
	
	public final boolean isHistoryEmpty() {
		if (history.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	public final Vector navigateBack() {
		// At the top level nothing changes, and the current items are returned.
		if (!history.isEmpty()) {
			current.saveState();
			// The level being left is saved before it is cleared.
			current.clearState();
			current = (DataStorage) history.pop();
			loadPage(current, current.page);
		}
		return getItems();
	}

	public final MenuItem currentItem() {
		return current.item;
	}

	public final void clearHistory() {
		history.removeAllElements();
	}
	
	public final void refresh() {
		if (current != null) {
			loadPage(current, current.page);			
		}
	}
	
	public final void closeCurrent() {
		if (current != null) {
			current.saveState();
		}
	}
	
	public final void playCurrent() {
		PreviewPlayer player = (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
		player.refresh();
	}
	
	/** Plays list of children */
	public final void selectItem(MenuItem item) {
		PreviewPlayer player = (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
		// rebuild playlist with playable visible children
		Vector tmp = new Vector();
		MenuItem child;
		// Only children whose itemType is 0 and that are visible become playable.
		final Enumeration playlist = getItems().elements();
		while (playlist.hasMoreElements()) {
			if ((child = (MenuItem) playlist.nextElement()).itemType == 0
					&& child.visible) {
				tmp.addElement(child);
			}
		}
		player.stop();
		// The start index is the item's position among the playable children, or -1 if the item is
		// not one of them.
		player.setPlaylist(tmp.indexOf(item), tmp);
	}
	
	public final String describeError(Throwable t, Object info) {
		if (info != null)
			return t.getMessage();
		else
			return (String) super.resources.getString((Object) "error_global");
	}

}

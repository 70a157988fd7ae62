/*
 * Popup menu of ActionButton entries laid out in one column. show() sizes the menu, places it
 * against the screen by align, adds it to the screen, selects the first entry and takes focus,
 * remembering the widget that had it; hide() gives focus back and removes the menu. While open, up
 * and down move the selection with wrap-around, the cancel code closes it, and a fire key closes
 * it and hands the key to the selected entry. Every event reaching handleEvent is marked done and
 * consumed.
 */
package app.de;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/** Popup menu over a screen: a column of entries moved through with keys; choosing one closes the menu. */
public final class NavigableItem extends Container implements KeyBinding {

	/**
	 * Key codes come from the platform canvas when the menu is created.
	 */
	public int prevKeyCode = ((Canvas) AppState.getInstance().canvas).getKeyCode(Canvas.UP);
	public int nextKeyCode = ((Canvas) AppState.getInstance().canvas).getKeyCode(Canvas.DOWN);
	public int cancelKeyCode = -1000;
	/**
	 * Copied to each entry's focusKey by placeItems.
	 */
	public int selectedBgColor = -1;
	public int anchor;
	/**
	 * 4 aligns the menu to the screen's right edge, 16 centres it; any other value uses the x
	 * passed to show.
	 */
	public int align = 2;
	/**
	 * The same array is handed to every entry, so a later setKeyCodes reaches them only after the
	 * next placeItems.
	 */
	public int[] keyCodes = {((Canvas) AppState.getInstance().canvas).getKeyCode(Canvas.FIRE)};
	private final ActionListener owner;
	/**
	 * -1 means nothing selected yet; getItem(-1) returns null, so the first select has nothing to
	 * release.
	 */
	private int selectedIndex = -1;
	private Widget previousFocus;
	private int menuX;
	private int menuY;
	private int menuWidth;

	public NavigableItem(String name, BaseScreen owner) {
		super(name);
		this.owner = owner;
	}

	public final void addItem(Image image, String text, int code) {
		add(new ActionButton(image, text, owner, 99012, code));
	}

	public final void setAlign(int align) {
		this.align = align;
	}

	/** Opens the menu in the screen with its bottom edge at y. */
	public final void show(BaseScreen screen, int x, int y, boolean nested, boolean closeOnExit) {
		// The first layout and placement size the menu; the second placement moves the entries
		// after setX and setY. Centred with screen x 0, screen width 240 and menu width 100 gives
		// menuX 70; y 320, height 60 and anchor 0 give menuY 260.
		visible = true;
		super.layout();
		placeItems();
		if (align == 4) {
			menuX = screen.x + screen.width - width;
		} else if (align == 16) {
			menuX = screen.x + (screen.width - width) / 2;
		} else {
			menuX = x;
		}
		menuY = y - getHeight2() - anchor;
		// Kept so layout() while attached restores this width instead of recomputing it.
		menuWidth = width;
		setX(menuX);
		setY(menuY);
		placeItems();
		screen.add(this);
		select(0);
		previousFocus = AppState.getCurrentWidget();
		AppState.setCurrentWidget(this);
		repaint();
	}

	public final void hide() {
		// Focus is handed back only if the menu still has it, so a widget focused meanwhile keeps
		// focus.
		if (AppState.getCurrentWidget() == this) {
			AppState.setCurrentWidget(previousFocus);
		}
		Container screen = parent;
		if (screen != null) {
			screen.remove(this);
			AppState.getInstance().repaintAll();
		}
	}

	/**
	 * Once attached, the position and width stay as show computed them when the parent lays out
	 * again.
	 */
	public final void layout() {
		if (parent == null) {
			super.layout();
		} else {
			setX(menuX);
			setY(menuY);
			setWidth(menuWidth);
		}
		placeItems();
	}

	/**
	 * Stacks entries from the menu's top, each at full width and its preferred height; three
	 * entries 20 high make the menu 60 high.
	 */
	private void placeItems() {
		int h = 0;
		for (Enumeration e = getChildren(); e.hasMoreElements();) {
			ActionButton item = (ActionButton) e.nextElement();
			item.backgroundColor = backgroundColor;
			item.setScrollPosition(scrollPosition);
			item.setFontStyle(fontStyle);
			item.keyCodes = keyCodes;
			item.focusKey = selectedBgColor;
			item.releaseKey = scrollPosition;
			item.setX(x);
			item.setY(y + h);
			item.setWidth(width);
			item.layout();
			item.setHeight(item.preferredHeight);
			h += item.getHeight2();
		}
		setHeight(h);
	}

	/**
	 * An index out of range is ignored; otherwise the old entry is released before the new one is
	 * pressed.
	 */
	private void select(int index) {
		ActionButton old = (ActionButton) getItem(selectedIndex);
		ActionButton next = (ActionButton) getItem(index);
		if (next == null) {
			return;
		}
		if (old != null) {
			old.release();
		}
		selectedIndex = index;
		next.press();
	}

	public final boolean handleEvent(InputEvent event) {
		// Anything other than a key press with modifiers 1 is swallowed, so nothing under the menu
		// gets input while it is open.
		if (!(event instanceof KeyPress) || ((KeyPress) event).modifiers != 1) {
			event.markDone();
			return true;
		}
		int key = ((KeyPress) event).keyCode;
		if (key == cancelKeyCode) {
			hide();
		} else if (key == prevKeyCode) {
			// Wraps: Previous on the first entry goes to the last, Next on the last to the first;
			// with no entries the index -1 is ignored.
			select(selectedIndex > 0 ? selectedIndex - 1 : size() - 1);
			repaint();
		} else if (key == nextKeyCode) {
			select(selectedIndex < size() - 1 ? selectedIndex + 1 : 0);
			repaint();
		} else if (ArrayUtil.contains(keyCodes, key)) {
			// The menu is hidden before the key reaches the entry, so the entry's action runs with
			// focus back on the widget that had it.
			Widget item = getItem(selectedIndex);
			hide();
			if (item != null) {
				item.handleEvent(event);
			}
		}
		event.markDone();
		return true;
	}

	public final int[] getKeyCodes() {
		return keyCodes;
	}

	public final void setKeyCodes(int[] keyCodes) {
		this.keyCodes = keyCodes;
	}
}

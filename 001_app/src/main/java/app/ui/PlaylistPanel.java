/*
 * Implements a pop-up list menu driven by keys: up and down move the selection with wraparound,
 * left keys close it, and right keys either open a nested PlaylistPanel taken from items or pass
 * the key to the selected entry. Opening binds the panel's look and key settings onto its ListItem
 * children, lays it out against its parent, and makes it the dispatcher's screen while remembering
 * the previous screen in ticket. Closing puts that screen back, and closeSublist also closes each
 * enclosing panel in turn.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

public final class PlaylistPanel extends Container implements IntListSink {

  /**
   * Index of the highlighted child, or -1 for none.
   */
  public int selectedIndex;
  public int[] rightKeys;
  public int leftKeys[];
  public int upKey;
  public int downKey;
  public short focusMode;
  public int gap;
  /**
   * Vertical anchor: openSublist sets it to itemY minus its previous value, and layout places the
   * panel at it, or a full panel height above it when nested.
   */
  public int offset;
  private SoftButton leftArrow;
  private SoftButton rightArrow;
  private ImageItem scrollBar;
  /**
   * Screen that was current before this panel took over; it is restored when the panel closes.
   */
  private Widget ticket;
  private boolean closeOnExit;
  private boolean nested;
  private Vector items;
  private PlaylistPanel subList;

  public final void layout()
  {
    // Layout runs in two passes: the first, at the dispatcher's full width, measures the content;
    // size and position are then set, and the second pass places the children against the new
    // origin.
    setWidth(((Widget)Dispatcher.getInstance()).width);
    super.layout();
    if (getChildCount() == 0)
      Dispatcher.getInstance().requestRepaint();
    else {
      computeY(selectedIndex);
    }
    setHeight(contentHeight);
    setWidth(contentWidth);
    // Inside another panel it lines up with the parent and takes its width; otherwise it sits at
    // the left edge and is as wide as its content.
    if ((parent instanceof PlaylistPanel)) {
      setX(((Widget)parent).posX);
      setWidth(((Widget)parent).width);
    } else {
      setX(0);
      setWidth(contentWidth);
    }
    // A nested panel opens upward: with offset 200 and height 60, it spans y 140 to 200.
    if (nested) {
      setY(offset - getHeight2());
    } else {
      setY(offset);
    }
    super.layout();
  }

  private void bindItems() {
    for (Enumeration items = getChildren(); items.hasMoreElements(); ) {
      Widget widget = (Widget)items.nextElement();
      // The arrows and scroll bar aren't ListItems, so only list entries take the panel's colors,
      // font, key codes, gap and padding.
      if (!(widget instanceof ListItem)) continue;
      ListItem item = (ListItem)widget;
      item.background = background;
      item.setColor(color);
      item.setFontStyle(fontStyle);
      item.keyCodes = rightKeys;
      item.count = gap;
      item.label.padRight   = padRight;
      item.label.padLeft    = padLeft;
      item.label.padTop     = padTop;
      item.label.padBottom  = padBottom;
    }
  }

  public final void openSublist(Container parent, int itemX, int itemY, boolean nested, boolean closeOnExit) {
    offset = (itemY - offset);
    this.closeOnExit = closeOnExit;
    this.nested = nested;
    bindItems();
    // The arrows and scroll bar are taken out before layout so they don't count toward the content
    // size; the height then grows by both arrow heights, and the three controls are added back
    // last.
    removeChild(leftArrow);
    removeChild(rightArrow);
    removeChild(scrollBar);
    layout();
    setHeight(getHeight2() + leftArrow.getHeight2());
    setHeight(getHeight2() + rightArrow.getHeight2());
    addChild(scrollBar);
    addChild(leftArrow);
    addChild(rightArrow);
    int idx = selectedIndex;
    // Resetting to -1 makes computeY see a change, so the restored selection, or the first entry
    // when none was set, gets its refresh callbacks.
    selectedIndex = -1;
    computeY(idx == -1 ? 0 : idx);
    attach(parent);
    requestRepaint();
  }

  private void attach(Container parent) {
    super.enabled = true;
    if (parent != null) {
      parent.addChild(this);
    }
    Dispatcher.getInstance();
    ticket = Dispatcher.getScreen();
    Dispatcher.setScreen(this);
  }

  public final void removeFromParent() {
    super.enabled = false;
    Dispatcher.setScreen(ticket);
    if (parent != null)
      parent.removeChild(this);
  }

  public final void closeSublist() {
    super.enabled = false;
    Dispatcher.setScreen(ticket);
    if (parent != null) {
      Container parentWidget = parent;
      parentWidget.removeChild(this);
      // Recurses, so closing a nested list also closes every enclosing PlaylistPanel and restores
      // each one's saved screen.
      if ((parentWidget instanceof PlaylistPanel)) ((PlaylistPanel)parentWidget).closeSublist(); 
    }
  }

  // the last three children are the arrows and the scroll bar
  private void selectNext() { if (selectedIndex < getChildCount() - 4) {
      computeY(selectedIndex + 1);
    } else
      computeY(0);
  }

  private void selectPrevious()
  {
    // From the first entry, the selection wraps to the last real entry, getChildCount() - 4; with
    // 5 entries plus the 3 controls that is index 4.
    if (selectedIndex > 0) {
      computeY(selectedIndex - 1);
    } else
      computeY(getChildCount() - 4);
  }

  /**
   * The selection changes only when the index differs and is below the child count; the old child
   * gets refresh() and the new one isReady(), each only if it is Refreshable2. A previous index of
   * -1 yields null, so no callback is made for it.
   */
  private void computeY(int index) {
    if ((selectedIndex != index) && (index < getChildCount())) {
      Widget prevChild = computeX(selectedIndex);
      Widget nextChild = computeX(index);
      selectedIndex = index;
      if ((prevChild instanceof Refreshable2)) ((Refreshable2)prevChild).refresh();
      if ((nextChild instanceof Refreshable2)) ((Refreshable2)nextChild).isReady();
    }
  }

  public final boolean handleEvent(Event event)
  {
    if (!isVisible()) return false;
    if ((event instanceof KeyEvent)) {
      KeyEvent keyEvent = (KeyEvent)event;
      if (keyEvent.type == 1) {
        if (MediaUtil.contains(leftKeys, keyEvent.keyCode)) {
          removeFromParent();
          event.consume();
          Dispatcher.getInstance().requestRepaint();
        } else if (keyEvent.keyCode == upKey) {
          selectPrevious();
          event.consume();
          requestRepaint();
        } else if (keyEvent.keyCode == downKey) {
          selectNext();
          event.consume();
          requestRepaint();
        } else if (MediaUtil.contains(rightKeys, keyEvent.keyCode)) {
          Container panel;
          int idx = selectedIndex;
          if (idx > -1) {
            ListItem item = (ListItem)computeX(idx);
            // this item opens a nested list
            if (item.index == 99013) {
              // item.order indexes items to pick the sublist, which inherits this panel's colors,
              // font, keys and gap and opens at the vertical middle of the item.
              subList = ((PlaylistPanel)items.elementAt(item.order));
              if (subList != null) {
                subList.background = background;
                subList.setColor(color);
                subList.setFontStyle(fontStyle);
                subList.rightKeys = rightKeys;
                subList.upKey = upKey;
                subList.downKey = downKey;
                subList.leftKeys = leftKeys;
                subList.gap = gap;
                subList.openSublist(this, item.posX, item.posY + item.getHeight2() / 2, nested, closeOnExit);
              }
            } else {
              // The list closes before the entry handles the key, so the previous screen is
              // already restored when the entry reacts.
              if (closeOnExit) {
                closeSublist();
              }
              Widget child = computeX(idx);
              child.handleEvent(event);
              // When the list stays open, removing it and adding it back moves this panel to the
              // end of the parent's children, so it paints last, on top of its siblings.
              if ((!closeOnExit) && ((panel = parent) != null))
              {
                panel.removeChild(this);
                panel.addChild(this);
              }
            }
          }
          requestRepaint();
          event.consume();
        }
      }
    }
    // Non-key events and key types other than 1 return false unless the event was already
    // consumed.
    return event.consumed;
  }

  /**
   * The IntListSink values are the right-key codes that select an entry.
   */
  public final void setValues(int[] values)
  {
    rightKeys = values;
  }

  public final int[] getValues() {
    return rightKeys;
  }

  public final void setFocusMode(int value) {
    focusMode = (short)value;
  }
}

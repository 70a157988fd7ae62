/*
 * Holds an ordered list of child widgets, lays them out relative to its own position, and paints
 * and dispatches events to them in insertion order. layout either lets an owner LayoutManager
 * place the container or shifts children whose coordinates lie left of or above the origin, then
 * grows the content size to cover each child. paint saves the current clip, narrows it to each
 * child's bounds, skips children outside it, and restores it afterward.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Container extends Widget {

  /**
   * When set, layout lets it place this container through onItem and skips the relative-offset
   * step for the children.
   */
  public LayoutManager owner;
  private Vector children = new Vector();
  /**
   * Clip rectangle recorded by saveClip; clipTo and restoreClip read it, so saveClip must run
   * before them.
   */
  private int clipX;
  private int clipY;
  private int clipWidth;
  private int clipHeight;

  public Container() {
  }

  public Container(String id) {
    super(id);
  }

  public void addChild(Widget child) {
    // Duplicates are ignored, so a child is listed at most once.
    if ((child != null) && (!children.contains(child))) {
      children.addElement(child);
      child.parent = this;
    }
  }

  public final void removeChild(Widget child) {
    if (child != null) {
      children.removeElement(child);
      child.parent = null;
    }
  }

  public void removeAll() {
    for (Enumeration it = children.elements(); it.hasMoreElements();) {
      ((Widget)it.nextElement()).parent = null;
    }
    children.removeAllElements();
  }

  public void layout() {
    int w = 0; int h = 0;
    if (owner != null) {
      owner.onItem(this);
    }
    int originX = posX; int originY = posY;
    for (Enumeration it = getChildren(); it.hasMoreElements(); ) {
      Widget widget = (Widget)it.nextElement();
      if (owner == null) {
        // Only coordinates below the origin are treated as relative: a child at (5,5) in a
        // container at (20,30) moves to (25,35), while one at (40,40) stays put.
        if (widget.posX < originX) {
          widget.setX(widget.posX + originX);
        }
        if (widget.posY < originY) {
          widget.setY(widget.posY + originY);
        }
      }
      // Content size only grows here: a child ending at x=70 in a container at x=20 raises
      // contentWidth to 50 if it was smaller, and a smaller child never shrinks it.
      w = widget.posX + widget.width - originX;
      h = widget.posY + widget.getHeight2() - originY;
      if (contentWidth < w) {
        setContentWidth(w);
      }
      if (contentHeight < h)
        setContentHeight(h);
    }
  }

  public final Enumeration getChildren() {
    return children.elements();
  }

  public final int getChildCount() {
    return children.size();
  }

  /**
   * Returns the child at index, or null for any index out of range, including -1.
   */
  public final Widget computeX(int index) {
    Widget widget = null;
    if ((index > -1) && (index < getChildCount())) {
      widget = (Widget)children.elementAt(index);
    }
    return widget;
  }

  public final void saveClip(Graphics g) {
    clipX = g.getClipX();
    clipY = g.getClipY();
    clipWidth = g.getClipWidth();
    clipHeight = g.getClipHeight();
  }

  public final void restoreClip(Graphics g) {
    g.clipRect(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Clamps the child's bounds to the saved clip and returns false, leaving g untouched, when the
   * child lies wholly outside. With a clip of 0,0,100,100 and a 50x30 child at 80,90, the clip
   * becomes 80,90,20,10.
   */
  public final boolean clipTo(Graphics g, Widget child) {
    int x1 = child.posX;
    int y1 = child.posY;
    int x2 = x1 + child.width;
    int y2 = y1 + child.getHeight2();
    int cx2 = clipX + clipWidth;
    int cy2 = clipY + clipHeight;
    if (x1 < clipX) x1 = clipX;
    else if (x1 > cx2) { return false; }
    if (y1 < clipY) y1 = clipY;
    else if (y1 > cy2) { return false; }
    if (x2 < clipX) return false;
    if (x2 > cx2) x2 = cx2;
    if (y2 < clipY) return false;
    if (y2 > cy2) y2 = cy2;
    g.setClip(x1, y1, x2 - x1, y2 - y1);
    return true;
  }

  public void paint(Graphics g) {
    if (!isVisible()) {
      return;
    }
    super.paint(g);
    saveClip(g);
    // The finally block puts the saved clip back even if a child's paint throws.
    try {
      for (Enumeration it = getChildren(); it.hasMoreElements(); ) {
        Widget widget = (Widget)it.nextElement();
        if (clipTo(g, widget)) {
          widget.paint(g);
        }
      }
    }
    finally
    {
      restoreClip(g);
    }
  }

  public boolean handleEvent(Event event) {
    if (super.handleEvent(event)) {
      return true;
    }
    // Children are asked in insertion order and the loop stops once one returns true or the event
    // is marked consumed.
    for (Enumeration enm = getChildren(); (!event.consumed) && (enm.hasMoreElements()); ) {
      Widget widget = (Widget)enm.nextElement();
      if (widget.handleEvent(event)) {
        return true;
      }
    }
    return false;
  }
}

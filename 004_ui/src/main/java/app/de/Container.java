/*
 * Holds an ordered list of child widgets, lays them out, paints them clipped to their own bounds
 * and passes input events to them. layout() either runs the layoutManager callback or shifts
 * children given relative to the container, then grows the preferred size to cover every child.
 * paint() saves the clip in drawBackground, narrows it for each child in isInView and restores it
 * in drawForeground. handleEvent offers an event to the container itself first, then to each child
 * in order.
 */
package app.de;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Container extends Widget {

	/**
	 * When set, layout() hands this container to it and leaves the children's positions as it
	 * placed them.
	 */
	public Callback layoutManager;
	private Vector children = new Vector();
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;

	public Container() {
	}

	public Container(String id) {
		super(id);
	}

	/**
	 * Null and a child already present are ignored, so a widget appears at most once and its
	 * parent points here.
	 */
	public void add(Widget child) {
		if ((child != null) && !children.contains(child)) {
			children.addElement(child);
			child.parent = this;
		}
	}

	/**
	 * The parent link is cleared even when the child was not in this container.
	 */
	public final void remove(Widget child) {
		if (child != null) {
			children.removeElement(child);
			child.parent = null;
		}
	}

	public void reset() {
		for (Enumeration e = children.elements(); e.hasMoreElements();) {
			((Widget) e.nextElement()).parent = null;
		}
		children.removeAllElements();
	}

	public void layout() {
		if (layoutManager != null) {
			layoutManager.onCallback(this);
		}
		for (Enumeration e = getChildren(); e.hasMoreElements();) {
			Widget widget = (Widget) e.nextElement();
			if (layoutManager == null) {
				// With no layout manager, a coordinate left of or above the container is taken as
				// relative: container x 10 and child x 4 gives child x 14, while child x 12 stays.
				if (widget.x < x) {
					widget.setX(widget.x + x);
				}
				if (widget.y < y) {
					widget.setY(widget.y + y);
				}
			}
			// Extent from the container's origin to the child's far edge: container x 10, child x
			// 14 and width 50 give w 54; preferred sizes only grow here.
			int w = widget.x + widget.width - x;
			int h = widget.y + widget.getHeight2() - y;
			if (preferredWidth < w) {
				setPreferredWidth(w);
			}
			if (preferredHeight < h) {
				setPreferredHeight(h);
			}
		}
	}

	public final Enumeration getChildren() {
		return children.elements();
	}

	public final int size() {
		return children.size();
	}

	public final int indexOf(Widget child) {
		return children.indexOf(child);
	}

	public final Widget getItem(int index) {
		if ((index > -1) && (index < children.size())) {
			return (Widget) children.elementAt(index);
		}
		return null;
	}

	public final void drawBackground(Graphics g) {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
	}

	public final void drawForeground(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Intersects the child with the clip saved by drawBackground: clip 0,0,100,100 and a child at
	 * 90,90 sized 20 by 20 give clip 90,90,10,10; with no overlap the clip is left alone.
	 */
	public final boolean isInView(Graphics g, Widget child) {
		int x1 = Math.max(child.x, clipX);
		int y1 = Math.max(child.y, clipY);
		int x2 = Math.min(child.x + child.width, clipX + clipWidth);
		int y2 = Math.min(child.y + child.getHeight2(), clipY + clipHeight);
		if ((x2 <= x1) || (y2 <= y1)) {
			return false;
		}
		g.setClip(x1, y1, x2 - x1, y2 - y1);
		return true;
	}

	public void paint(Graphics g) {
		if (!isVisible()) {
			return;
		}
		super.paint(g);
		drawBackground(g);
		// The finally block puts the saved clip back even when a child's paint throws.
		try {
			for (Enumeration e = getChildren(); e.hasMoreElements();) {
				Widget widget = (Widget) e.nextElement();
				if (isInView(g, widget)) {
					widget.paint(g);
				}
			}
		} finally {
			drawForeground(g);
		}
	}

	public boolean handleEvent(InputEvent event) {
		if (super.handleEvent(event)) {
			return true;
		}
		// A child may set event.done without returning true; the loop then stops and that flag is
		// the result.
		for (Enumeration e = getChildren(); !event.done && e.hasMoreElements();) {
			if (((Widget) e.nextElement()).handleEvent(event)) {
				return true;
			}
		}
		return event.done;
	}
}

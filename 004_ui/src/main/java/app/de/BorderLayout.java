/*
 * Places up to five child widgets along a container's edges and in its centre. addLayoutComponent
 * files each widget under one of five region names, with CENTER as the default. onCallback places
 * them in the order NORTH, SOUTH, WEST, EAST, CENTER. Each edge it fills shrinks a free rectangle,
 * and CENTER gets whatever remains. Child containers are laid out before they are placed, except
 * CENTER, which is laid out after its bounds are set.
 */
package app.de;

import java.util.Hashtable;

public final class BorderLayout implements Callback {

	private int hgap;
	private int vgap;

	private Hashtable components = new Hashtable();

	public BorderLayout() {
		this(0, 0);
	}

	public BorderLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/**
	 * Any other region name throws a RuntimeException; reusing a name replaces the earlier widget.
	 */
	public final void addLayoutComponent(String name, Widget comp) {
		if (name == null)
			name = "CENTER";

		if (!"CENTER".equals(name) && !"WEST".equals(name) && !"EAST".equals(name) && !"NORTH".equals(name) && !"SOUTH".equals(name))
			throw new RuntimeException("Unknown layout name.");
		components.put(name, comp);

	}

	/**
	 * Example: parent y=0, height 100, vgap 2, NORTH preferred height 20, SOUTH 10. top goes from
	 * 2 to 24 and bottom from 98 to 86, so WEST, EAST and CENTER get height 62.
	 */
	public final void onCallback(Container parent) {
		int top = parent.y + vgap;
		int left = parent.x + hgap;
		int right = parent.x + parent.width - hgap;
		int bottom = parent.y + parent.getHeight2() - vgap;
		Widget c;
		// NORTH
		c = (Widget) components.get("NORTH");
		if (c != null) {
			if (c instanceof Container) {
				((Container) c).layout();
			}
			c.setX(left);
			c.setY(top);
			c.setWidth(right - left);
			c.setHeight(c.preferredHeight);
			int i = c.getHeight2() + vgap;
			top += i;
		}
		// SOUTH
		c = (Widget) components.get("SOUTH");
		if (c != null) {
			if (c instanceof Container) {
				((Container) c).layout();
			}
			c.setX(left);
			c.setHeight(c.preferredHeight);
			c.setY(bottom - c.getHeight2());
			c.setWidth(right - left);
			bottom -= c.getHeight2() + vgap;
		}

		// WEST
		c = (Widget) components.get("WEST");
		if (c != null) {
			if (c instanceof Container) {
				((Container) c).layout();
			}
			c.setX(left);
			c.setHeight(bottom - top);
			c.setY(top);
			c.setWidth(c.preferredHeight);
			left += c.width + hgap;
		}

		// EAST
		c = (Widget) components.get("EAST");

		if (c != null) {
			if (c instanceof Container) {
				((Container) c).layout();
			}
			c.setX(right - c.preferredWidth);
			c.setHeight(bottom - top);
			c.setY(top);
			c.setWidth(c.preferredHeight);
			right -= c.width + hgap;

		}

		// CENTER
		c = (Widget) components.get("CENTER");
		// CENTER is laid out after its bounds are set, so its own children see its final size.
		if (c != null) {

			c.setX(left);
			c.setY(top);
			c.setWidth(right - left);
			c.setHeight(bottom - top);
			if (c instanceof Container) {
				((Container) c).layout();
			}
		}
	}
}

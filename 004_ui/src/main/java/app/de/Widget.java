/*
 * Base for on-screen elements: holds bounds, preferred size, margins, visibility, focus, font
 * bits, and an optional background colour and image. Setters for position, size and alignment zero
 * cacheFlags, which makes drawContent recompute the image anchor and draw point on the next paint;
 * tiled images bypass that cache. paint sets the font and calls drawContent. repaint asks AppState
 * to redraw this widget, but only when it and all its ancestors are visible. The preferred-size
 * setters record in dirtyFlags which dimension changed.
 */
package app.de;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {
	public int x;
	public int y;
	public int width;
	private int height;
	public int preferredWidth;
	public int preferredHeight;
	private int drawX;                      // for caching
	private int drawY;                      // for caching
	public boolean visible;
	public String name;
	public boolean focused;
	public Image image;
	public Container parent;
	public int fontStyle;
	// bits: 1 top, 2 left, 4 right, 8 bottom, 0x10 centre, 0x20 tile x, 0x40 tile y, 0x80 tile both
	private short alignment;
	/**
	 * Cached Graphics anchor for an untiled image; 0 means it must be recomputed.
	 */
	private short cacheFlags;
	public int scrollPosition;
	public int backgroundColor;             // background color, -1 for none
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	/**
	 * Bit 1 is set by setPreferredWidth and bit 2 by setPreferredHeight; nothing here clears them.
	 */
	public int dirtyFlags;

	public Widget() {
		this(null);
	}

	public Widget(String id) {
		backgroundColor = -1;
		// The default 3 sets the top and left bits, so an image draws from the top-left corner.
		alignment = 3;
		scrollPosition = 0;
		width = 0;
		x = 0;
		y = 0;
		height = 0;
		visible = true;
		name = id;
		cacheFlags = 0;
		dirtyFlags = 0;
	}

	public final void setX(int x) {
		cacheFlags = 0;
		this.x = x;
	}

	public void setY(int y) {
		cacheFlags = 0;
		this.y = y;
	}

	public void setWidth(int width) {
		cacheFlags = 0;
		this.width = width;
	}

	public final int getHeight2() {
		return height;
	}

	public void setHeight(int height) {
		cacheFlags = 0;
		this.height = height;
	}

	/**
	 * Sets drawX and returns the matching Graphics horizontal anchor. Centre takes precedence over
	 * right, and left is the fallback. Example: x=10, width 40, centre bit set gives drawX 30 and
	 * HCENTER.
	 */
	private int alignX(int codeWidth) {
		int align;
		if ((alignment & 0x10) != 0) {
			drawX = x + (codeWidth / 2);
			align = Graphics.HCENTER;
		} else if ((alignment & 4) != 0) {
			drawX = x + codeWidth;
			align = Graphics.RIGHT;
		} else {
			drawX = x;
			align = Graphics.LEFT;
		}
		return align;
	}

	/**
	 * Vertical counterpart: centre takes precedence over bottom, and top is the fallback.
	 */
	private int alignY(int codeHeight) {
		int align;
		if ((alignment & 0x10) != 0) {
			drawY = y + (codeHeight / 2);
			align = Graphics.VCENTER;
		} else if ((alignment & 8) != 0) {
			drawY = y + codeHeight;
			align = Graphics.BOTTOM;
		} else {
			drawY = y;
			align = Graphics.TOP;
		}
		return align;
	}

	public void repaint() {
		if (isVisible()) {
			AppState.getInstance().repaintWidget(this);
		}
	}

	public void paint(Graphics g) {
		if (!isVisible()) {
			return;
		}
		g.setFont(getFont());
		drawContent(g);
	}

	public final void drawContent(Graphics g) {
		int h = getHeight2();
		int w = width;
		// 0xffffffff is -1, the no-background value set in the constructor.
		if (backgroundColor != 0xffffffff) {
			g.setColor(backgroundColor);
			g.fillRect(x, y, w, h);
		}
		if (image != null) {
			// Tiling precedence is both axes, then horizontal, then vertical. Tiles start at x,y,
			// and the last tile in a row or column is drawn whole even if it passes the far edge.
			if ((alignment & 0x80) != 0) {
				for (int rowY = 0; rowY < h; rowY += image.getHeight()) {
					for (int rowX = 0; rowX < w; rowX += image.getWidth()) {
						g.drawImage(image, x + rowX, y + rowY, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else if ((alignment & 0x20) != 0) {
				for (int rowX = 0; rowX < w; rowX += image.getWidth()) {
					g.drawImage(image, x + rowX, y, Graphics.TOP | Graphics.LEFT);
				}
			} else if ((alignment & 0x40) != 0) {
				for (int rowY = 0; rowY < h; rowY += image.getHeight()) {
					g.drawImage(image, x, y + rowY, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				// The anchor is chosen in the order bottom, top, left, right, centre. The first
				// two get their horizontal part from alignX, the next two their vertical part from
				// alignY. Example: alignment 3 takes the top branch, giving drawY=y, drawX=x and
				// anchor TOP|LEFT.
				if (cacheFlags == 0) {
					int codeHeight;
					int codeWidth;
					if ((alignment & 8) != 0) {
						drawY = y + h;
						codeHeight = Graphics.BOTTOM;
						codeWidth = alignX(w);
						cacheFlags |= codeHeight | codeWidth;
					} else if ((alignment & 1) != 0) {
						drawY = y;
						codeHeight = Graphics.TOP;
						codeWidth = alignX(w);
						cacheFlags |= codeHeight | codeWidth;
					} else if ((alignment & 2) != 0) {
						drawX = x;
						codeWidth = Graphics.LEFT;
						codeHeight = alignY(h);
						cacheFlags |= codeWidth | codeHeight;
					} else if ((alignment & 4) != 0) {
						drawX = x + w;
						codeWidth = Graphics.RIGHT;
						codeHeight = alignY(h);
						cacheFlags |= codeWidth | codeHeight;
					} else if ((alignment & 0x10) != 0) {
						codeHeight = Graphics.VCENTER;
						codeWidth = Graphics.HCENTER;
						drawY = y + (h / 2);
						drawX = x + (w / 2);
						cacheFlags |= codeWidth | codeHeight;
					}
				}
				g.drawImage(image, drawX, drawY, cacheFlags);
			}
		}
		// A focused widget gets a one-pixel red outline just inside its bounds.
		if (focused) {
			g.setColor(0xff0000);
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	/**
	 * The preferred size only grows to fit the image and never shrinks; null just clears the
	 * image.
	 */
	public final void setImage(Image image) {
		this.image = image;
		if (image == null) {
			return;
		}
		if (image.getHeight() > preferredHeight) {
			preferredHeight = image.getHeight();
		}
		if (image.getWidth() > preferredWidth) {
			preferredWidth = image.getWidth();
		}
	}

	/**
	 * Zero or negative flags are ignored, and the anchor cache is reset only when the value
	 * actually changes.
	 */
	public final void setFlags(int flags) {
		if ((flags <= 0)) {
			return;
		}
		if (alignment != flags) {
			cacheFlags = 0;
			alignment = (short) flags;
		}
	}

	public boolean handleEvent(InputEvent event) {
		return false;
	}

	public final void setPreferredWidth(int preferredWidth) {
		this.preferredWidth = preferredWidth;
		dirtyFlags |= 1;
	}

	public final void setPreferredHeight(int preferredHeight) {
		this.preferredHeight = preferredHeight;
		dirtyFlags |= 2;
	}

	public void setScrollPosition(int position) {
		scrollPosition = position;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().toString());

		sb.append(" ID=");
		sb.append(getName());
		sb.append(' ');
		sb.append(x);
		sb.append(':');
		sb.append(y);
		sb.append(':');
		sb.append(width);
		sb.append(':');
		sb.append(height);
		sb.append(' ');
		sb.append(isVisible());
		return sb.toString();
	}

	public void setFontStyle(int style) {
		fontStyle = style;
	}

	// fontStyle packs face (0x60), style (7) and size (0x18) bits
	public final Font getFont() {
		// The masked bits go straight to Font.getFont, so fontStyle must use the MIDP Font
		// constants' bit positions.
		return Font.getFont(fontStyle & 0x60, fontStyle & 7,
			fontStyle & 0x18);
	}

	/**
	 * Visibility is inherited: a hidden ancestor hides this widget whatever its own flag says.
	 */
	public boolean isVisible() {
		return visible && (parent == null || parent.isVisible());
	}

	public String getName() {
		return name;
	}
}

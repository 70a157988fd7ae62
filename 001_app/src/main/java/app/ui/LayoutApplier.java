/*
 * Reads layout and style values from an ImageCache and writes them into widgets. Each key is built
 * in one reused StringBuffer from the dotted identifiers of the widget's ancestors, then its own
 * identifier, a dot and a property name, such as "main.list.title.x". The ancestor walk stops at a
 * parent with no identifier or at a Dispatcher parent. applyProperties sizes and places the widget
 * inside its parent's box, applies the common style keys, then the type-specific ones, and finally
 * shifts the position by the parent's origin. onItem runs this over a container and its direct
 * children.
 */
package app.ui;

import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;

public final class LayoutApplier implements LayoutManager {

	/**
	 * Source of every property value; setProperties keeps it non-null.
	 */
	private ImageCache properties;
	/**
	 * Scratch buffer shared by buildKey and applyProperties; applyProperties is synchronized so
	 * that two callers do not interleave keys in it.
	 */
	private StringBuffer buffer;

	public LayoutApplier() {
		this(new ImageCache());
	}

	public LayoutApplier(ImageCache props) {
		this.setProperties(props);
		this.buffer = new StringBuffer();
	}

	public final void setProperties(ImageCache props) {
		if (props == null) {
			throw new NullPointerException("Properties object required!");
		}
		properties = props;
	}

	// build key obtained from identifiers of all up-level parents
	private StringBuffer buildKey(Widget it) {
		// Prepends each parent identifier and a dot while walking up. For a widget in "list"
		// inside "main", the first pass gives "list." and the second gives "main.list.".
		buffer.setLength(0);
		while ((it.parent != null) && (it.parent.identifier != null)
				&& !(it.parent instanceof Dispatcher)) {
			try {
				buffer.insert(0, it.parent.identifier);
				buffer.insert(it.parent.identifier.length(), '.');
			} catch (ArrayIndexOutOfBoundsException ignore) {
				ignore.printStackTrace();
				Log.logLine("getKey");
			}
			it = it.parent;
		}
		return buffer;
	}

	public final synchronized void applyProperties(Widget it) {
		// Widgets without an identifier have no keys and are left unchanged.
		if (it.identifier == null) {
			return;
		}
		int x = 0, y = 0, width = 0, height = 0;
		int oldLen, ox, oy, ow, oh;
		boolean centerW = false, centerH = false;
		buffer.setLength(0);
		// A root widget is measured against the Dispatcher singleton and gets no ancestor prefix
		// in its keys.
		if (it.parent == null) {
			// root container:
			Container parent = Dispatcher.getInstance();
			ow = parent.width;
			oh = parent.getHeight2();
			oy = parent.posY;
			ox = parent.posX;
		} else {
			Container parent = it.parent;
			ow = parent.width;
			oh = parent.getHeight2();
			oy = parent.posY;
			ox = parent.posX;
			buildKey(it);
		}

		buffer.append(it.identifier);
		buffer.append('.');
		// oldLen marks the end of the "ancestors.id." prefix; each property name is appended to it
		// and then cut back to this length.
		oldLen = buffer.length();
		buffer.append("visible");
		// Visibility is only changed when the key exists, so widgets keep their current state
		// otherwise.
		if (properties.contains(buffer.toString())) {
			it.enabled = properties.getBoolean(buffer.toString());
		}
		buffer.setLength(oldLen);
		buffer.append("debug");
		it.bordered = properties.getBoolean(buffer.toString());
		buffer.setLength(oldLen);
		buffer.append("x");
		// A missing x means the widget is centered later; a negative x counts from the parent's
		// right edge, so ow 240 and x -40 give 200.
		if (!properties.contains(buffer.toString())) {
			x = 0;
			centerW = true;
		} else {
			x = properties.getInt(buffer.toString(), 0);
			if (x < 0) {
				x = ow + x;
			}
		}
		it.setX(x);
		buffer.setLength(oldLen);
		buffer.append("y");
		if (!properties.contains(buffer.toString())) {
			y = 0;
			centerH = true;
		} else {
			y = properties.getInt(buffer.toString(), 0);
			if (y < 0) {
				y = oh + y;
			}
		}
		it.setY(y);
		buffer.setLength(oldLen);
		buffer.append("font");
		it.setFontStyle(properties.getInt(buffer.toString(), 0));
		buffer.setLength(oldLen);
		buffer.append("width");
		// A missing width fills the space right of posX; a zero or negative width shrinks that
		// space, so ow 240, posX 20 and width -10 give 210.
		if (!properties.contains(buffer.toString())) {
			width = ow - it.posX;
		} else {
			width = properties.getInt(buffer.toString(), 0);
		}
		if (width <= 0) {
			width = (ow - it.posX) + width;
		}
		it.setWidth(width);
		buffer.setLength(oldLen);
		buffer.append("height");
		// Height follows the same rule as width, using oh and posY.
		if (!properties.contains(buffer.toString())) {
			height = oh - it.posY;
		} else {
			height = properties.getInt(buffer.toString(), 0);
		}
		if (height <= 0) {
			height = (oh - it.posY) + height;
		}
		it.setHeight(height);
		buffer.setLength(oldLen);

		// Centering only applies when x was missing and the parent is wider than the widget: ow
		// 240 and width 200 give x 20.
		if (centerW && (ow > it.width)) {
			x = (ow - it.width) / 2;
			it.setX(x);
		}
		if (centerH && (oh > it.getHeight2())) {
			y = (oh - it.getHeight2()) / 2;
			it.setY(y);
		}

		buffer.append("arrange");
		it.setLayoutFlags(properties.getInt(buffer.toString(), 0));
		buffer.setLength(oldLen);
		buffer.append("color");
		it.setColor(properties.getInt(buffer.toString(), 0));
		buffer.setLength(oldLen);
		buffer.append("bgcolor");
		// Both background colors default to -1 when their keys are absent.
		it.background = properties.getInt(buffer.toString(), -1);
		buffer.setLength(oldLen);
		buffer.append("bgcolor2");
		it.lineColor = properties.getInt(buffer.toString(), -1);
		buffer.setLength(oldLen);
		buffer.append("img");
		it.setImage(properties.getImage(buffer.toString()));
		buffer.setLength(oldLen);
		buffer.append("rightMargin");
		// Each margin key falls back to the widget's current padding.
		it.padLeft = properties.getInt(buffer.toString(), it.padLeft);
		buffer.setLength(oldLen);
		buffer.append("leftMargin");
		it.padRight = properties.getInt(buffer.toString(), it.padRight);
		buffer.setLength(oldLen);
		buffer.append("topMargin");
		it.padTop = properties.getInt(buffer.toString(), it.padTop);
		buffer.setLength(oldLen);
		buffer.append("bottomMargin");
		it.padBottom = properties.getInt(buffer.toString(), it.padBottom);
		buffer.setLength(oldLen);
		// The type-specific blocks below each test separately, so a widget matching several types
		// gets every matching block, in this order.
		if (it instanceof IntListSink) {
			IntListSink i = (IntListSink) it;
			buffer.append("key");
			i.setValues(properties.getIntArray(buffer.toString(), i.getValues()));
			buffer.setLength(oldLen);
		}
		if (it instanceof MarqueeLabel) {
			MarqueeLabel m = (MarqueeLabel) it;
			buffer.append("timeout");
			m.period = properties.getInt(buffer.toString(), (int) m.period);
			buffer.setLength(oldLen);
			buffer.append("step");
			m.scrollStep = properties.getInt(buffer.toString(), m.scrollStep);
			buffer.setLength(oldLen);
			buffer.append("runAfter");
			m.repeatCount = properties.getInt(buffer.toString(), m.repeatCount);
			buffer.setLength(oldLen);
			buffer.append("delay");
			m.initialDelay = properties.getInt(buffer.toString(), (int) m.initialDelay);
			buffer.setLength(oldLen);
			buffer.append("loop");
			m.stopAfter = properties.getInt(buffer.toString(), m.stopAfter);
			buffer.setLength(oldLen);
		}
		if (it instanceof PlaylistPanel) {
			PlaylistPanel s = (PlaylistPanel) it;
			buffer.append("prevKey");
			s.upKey = properties.getInt(buffer.toString(), s.upKey);
			buffer.setLength(oldLen);
			buffer.append("nextKey");
			s.downKey = properties.getInt(buffer.toString(), s.downKey);
			buffer.setLength(oldLen);
			buffer.append("cancelKey");
			s.leftKeys = properties.getIntArray(buffer.toString(), s.leftKeys);
			buffer.setLength(oldLen);
			buffer.append("selectedBgColor");
			s.gap = properties.getInt(buffer.toString(), s.gap);
			buffer.setLength(oldLen);
			buffer.append("anchor");
			s.offset = properties.getInt(buffer.toString(), 0);
			buffer.setLength(oldLen);
			buffer.append("align");
			s.setFocusMode(properties.getInt(buffer.toString(), s.focusMode));
			buffer.setLength(oldLen);
		}
		// Most list keys fall back to the list's current value; cycled, the gauge flag and the
		// mark image do not.
		if (it instanceof ScrollableList) {
			ScrollableList s = (ScrollableList) it;
			buffer.append("timeout");
			int t = properties.getInt(buffer.toString(), (int) s.slideDelay);
			s.setSlideDelay(t);
			buffer.setLength(oldLen);
			buffer.append("selectedBgColor");
			s.previousIndex = properties.getInt(buffer.toString(), s.previousIndex);
			s.pageSize = properties.getInt(buffer.toString(), s.pageSize);
			buffer.setLength(oldLen);
			buffer.append("scrollColor");
			s.pageSize = properties.getInt(buffer.toString(), s.pageSize);
			buffer.setLength(oldLen);
			buffer.append("color");
			s.topIndex = properties.getInt(buffer.toString(), s.topIndex);
			buffer.setLength(oldLen);
			buffer.append("scrollBgColor");
			s.topIndex = properties.getInt(buffer.toString(), s.topIndex);
			buffer.setLength(oldLen);
			buffer.append("selectedFntColor");
			s.highlightIndex = properties.getInt(buffer.toString(), s.highlightIndex);
			buffer.setLength(oldLen);
			buffer.append("cycled");
			s.circular = properties.getBoolean(buffer.toString());
			buffer.setLength(oldLen);
			buffer.setLength(oldLen);
			buffer.append("scrollWidth");
			s.computeY(properties.getInt(buffer.toString(), s.scrollOffset));
			buffer.setLength(oldLen);
			buffer.append("mark.img");
			s.icon = properties.getImage(buffer.toString());
			buffer.setLength(oldLen);
			buffer.append("gauge");
			boolean b = properties.getBoolean(buffer.toString());
			buffer.setLength(oldLen);
			buffer.append("gauge_style");
			// The scrollbar style defaults to 2 and is narrowed to a byte.
			s.enableScrollbar(b, (byte) properties
					.getInt(buffer.toString(), 2));
			buffer.setLength(oldLen);
			buffer.append("delay");
			s.nextDelay = properties.getInt(buffer.toString(), (int) s.nextDelay);
			buffer.setLength(oldLen);
			buffer.append("loop");
			s.offset = properties.getInt(buffer.toString(), s.offset);
			buffer.setLength(oldLen);
		}
		if (it instanceof TextLabel) {
			TextLabel s = (TextLabel) it;
			buffer.append("text");
			// The configured text is treated as a localization key, with the current text as the
			// fallback at both steps.
			s.setText(
					(String) ResourceManager.getInstance().getLocalizedOr(
							(Object) properties.getString(buffer.toString(), s.text), s.text));
			buffer.setLength(oldLen);
			buffer.append("align");
			s.setAlignment(properties.getInt(buffer.toString(), s.alignment));
			buffer.setLength(oldLen);
		}
		if (it instanceof ScrollView) {
			ScrollView s = (ScrollView) it;
			buffer.append("scrollWidth");
			s.barThickness = properties.getInt(buffer.toString(), s.barThickness);
			buffer.setLength(oldLen);
		}
		if (it instanceof KeyedScreen) {
			KeyedScreen s = (KeyedScreen) it;
			buffer.append("img_on");
			s.icon = properties.getImage(buffer.toString());
			buffer.setLength(oldLen);
			buffer.append("img_off");
			s.activeIcon = properties.getImage(buffer.toString());
			buffer.setLength(oldLen);
		}
		if (it instanceof ProgressBar) {
			ProgressBar s = (ProgressBar) it;
			buffer.append("mark.img");
			s.setIcon(properties.getImage(buffer.toString()));
			buffer.setLength(oldLen);
			buffer.append("borderColor");
			s.borderColor = properties.getInt(buffer.toString(), s.borderColor);
			buffer.setLength(oldLen);
			buffer.append("markSize");
			s.setThickness(properties.getInt(buffer.toString(), s.getThickness()));
			buffer.setLength(oldLen);
			buffer.append("fill.img");
			s.tileImage = properties.getImage(buffer.toString());
			buffer.setLength(oldLen);
			buffer.append("free.img");
			s.thumbImage = properties.getImage(buffer.toString());
			buffer.setLength(oldLen);
			buffer.append("left.img");
			s.leftCap = properties.getImage(buffer.toString());
			buffer.setLength(oldLen);
			buffer.append("leftFilled.img");
			s.startCap = properties.getImage(buffer.toString());
			buffer.setLength(oldLen);
			buffer.append("rightFilled.img");
			s.endCap = properties.getImage(buffer.toString());
			buffer.setLength(oldLen);
			buffer.append("right.img");
			s.rightCap = properties.getImage(buffer.toString());
			buffer.setLength(oldLen);
		}

		// For a Dispatcher, a zero size is filled from its canvas and a zero position centers it
		// on the canvas; with a canvas 240 wide and a width of 200, x becomes 20.
		if (it instanceof Dispatcher) {
			if (it.width == 0) {
				it.setWidth(((Displayable) ((Dispatcher) it).canvas).getWidth());
			}
			if (it.getHeight2() == 0) {
				it.setHeight(((Displayable) ((Dispatcher) it).canvas).getHeight());
			}
			if (it.posX == 0) {
				x = (((Displayable) ((Dispatcher) it).canvas).getWidth() - it.width) / 2;
				it.setX(x);
			}
			if (it.posY == 0) {
				y = (((Displayable) ((Dispatcher) it).canvas).getHeight() - it.getHeight2()) / 2;
				it.setY(y);
			}
		} else {
			// Other widgets turn their parent-relative position into an absolute one by adding the
			// parent's origin.
			it.setX(it.posX + ox);
			it.setY(it.posY + oy);
		}
	}

	public final void onItem(Container p) {
		// Styles the container itself first, then each child in order, laying out child containers
		// right after they are styled.
		Enumeration it = p.getChildren();
		applyProperties(p);
		while (it.hasMoreElements()) {
			Widget c = (Widget) it.nextElement();
			applyProperties(c);
			if (c instanceof Container) {
				((Container) c).layout();
			}
		}
	}
}

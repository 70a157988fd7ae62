/*
 * Reads layout and style values from a ThemeChild property store and writes them into widgets.
 * Each key is built in one reused StringBuffer as a dotted path made of the names of named
 * ancestors, then the widget's own name, then an attribute suffix. applyProperties first resolves
 * position and size against the parent's frame, or against the AppState singleton when there is no
 * parent. It then sets the shared styling, then the attributes of each matching widget subclass,
 * and finally shifts the widget into the parent's coordinates. onCallback runs this over a
 * container and its direct children.
 */
package app.de;

import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;

public final class LayoutApplier implements Callback {
	/**
	 * Source of every value read here; setProperties guarantees it is never null.
	 */
	private ThemeChild properties;
	/**
	 * Scratch buffer shared by buildKey and applyProperties; its contents only mean something in
	 * the middle of one applyProperties call, which is why that method is synchronized.
	 */
	private StringBuffer keyBuffer;

	public LayoutApplier(){
		this(new ThemeChild());
	}

	public LayoutApplier(ThemeChild properties){
		setProperties(properties);
		keyBuffer = new StringBuffer();
	}

	public final void setProperties(ThemeChild props){
		// Rejecting null here lets every later lookup skip a null check.
		if (props == null){
			throw new NullPointerException("Properties object required!");
		}
		properties = props;
	}

	/** Builds the dotted key prefix from the names of the widget's named ancestors */
	private StringBuffer buildKey(Widget widget){
		// The key is built from the leaf upward, each parent name being put in front. For a widget
		// whose parent is "dlg" and whose grandparent is "main", the result is "main.dlg.".
		keyBuffer.setLength(0);
		// The walk stops at the first parent that has no name or is an AppState, so neither adds a
		// segment.
		while (	widget.parent != null &&
				widget.parent.getName() != null &&
				!(widget.parent instanceof AppState)){
			try {
				keyBuffer.insert(0,widget.parent.getName());
				// The dot goes right after the name just inserted at the front, so the segments
				// stay in order from the root down.
				keyBuffer.insert(widget.parent.getName().length(), '.');
			} catch (ArrayIndexOutOfBoundsException e){
				e.printStackTrace();
				Debug.logLine("getKey");
			}
			widget = widget.parent;
		}
		return keyBuffer;
	}

	/**
	 * Assigns the widget attributes from the layout properties.
	 */
	public synchronized final void applyProperties(Widget widget){
		// An unnamed widget keeps all its current attributes, because no key can be formed for it.
		if (widget.getName() == null) {
			return;
		}
		int xOffsetFromParent = 0, yOffsetFromParent = 0;
		int defaultWidth = 0, defaultHeight = 0;
		boolean x_err = false, y_err = false; 

		// The parent branch rebuilds the buffer in buildKey, but the root branch relies on this
		// clear to start from an empty prefix.
		keyBuffer.setLength(0);
		if (widget.parent != null){
			xOffsetFromParent = widget.parent.x;
			yOffsetFromParent = ((Widget)widget.parent).y;
			defaultWidth = ((Widget)widget.parent).width;
			defaultHeight = widget.parent.getHeight2();
			// buildKey returns the same buffer object, so this assignment leaves the field
			// pointing where it already did.
			keyBuffer = buildKey(widget);
		} else {
			// parent is application state
			final Widget rootOfLayout = AppState.getInstance();
			xOffsetFromParent = rootOfLayout.x;
			yOffsetFromParent = rootOfLayout.y;
			defaultWidth = rootOfLayout.width;
			defaultHeight = rootOfLayout.getHeight2();
		}

		// startLength marks the end of "prefix.name.", so every attribute below resets to it
		// before appending its suffix. For "main.dlg.ok." it is 12.
		final int startLength = (keyBuffer.append(widget.getName()).append('.')).length();

		keyBuffer.append("visible");
		String key = keyBuffer.toString();
		// Visibility changes only when the key exists; otherwise the widget keeps its current
		// value.
		if (properties.hasKey(key)){
			widget.visible = (properties.getBoolean(key));
		}

		keyBuffer.setLength(startLength);
		keyBuffer.append("debug");
		// Unlike visibility, focused is assigned on every call, whether or not the key exists.
		widget.focused = (properties.getBoolean(keyBuffer.toString()));

		int propValue;
		keyBuffer.setLength(startLength);
		keyBuffer.append("x");
		key = keyBuffer.toString();
		if (!properties.hasKey(key)){
			// hack to force center align
			x_err = true;
			propValue = 0;
		} else {
			propValue = properties.getInt(key, 0);
		}
		//  a negative value will mean measure from opposite end
		if (propValue < 0){
			// For example, x = -20 inside a parent 240 wide gives 220.
			propValue += defaultWidth;
		}
		widget.setX(propValue); 

		keyBuffer.setLength(startLength);
		keyBuffer.append("y");
		key = keyBuffer.toString();
		if (!properties.hasKey(key)){
			y_err = true;
			propValue = 0;
		} else {
			propValue = properties.getInt(key, 0);
		}
		//  a negative value will mean measure from opposite end
		if (propValue < 0){
			propValue += defaultHeight;
		}
		widget.setY(propValue);

		keyBuffer.setLength(startLength);
		keyBuffer.append("width");
		key = keyBuffer.toString();
		if (properties.hasKey(key)){
			propValue = properties.getInt(key, 0);
		} else {
			// With no width key, the widget fills the space from its local x to the parent's right
			// edge. Here widget.x is still local, since the parent offset is added only at the
			// end.
			propValue = defaultWidth - widget.x;
		}
		//  a negative value will mean measure from opposite end
		if (propValue <= 0){
			// A width of 0 or less is grown by the remaining space: width -10 with a parent 240
			// wide and x = 20 gives -10 + 220 = 210.
			propValue += defaultWidth - widget.x;
		}
		widget.setWidth(propValue);

		keyBuffer.setLength(startLength);
		keyBuffer.append("height");
		key = keyBuffer.toString();
		if (properties.hasKey(key)){
			propValue = properties.getInt(key, 0);
		} else {
			// Same rule as width, measured from the local y to the parent's bottom.
			propValue = defaultHeight - widget.y;
		}
		//  a negative value will mean measure from opposite end
		if (propValue <= 0){
			propValue += defaultHeight - widget.y;
		}
		widget.setHeight(propValue);
		// This reset is what lets the next append start from the clean prefix.
		keyBuffer.setLength(startLength);

		// center along the axes that had no position set
		if (x_err){
			// Centering happens only when the widget is narrower than the parent. A width of 100
			// in a parent 240 wide gives x = 70; a widget as wide as its parent or wider stays at
			// 0.
			if (defaultWidth > widget.width){
				widget.setX((defaultWidth - widget.width)/2);
			}
		}
		if (y_err){
			if (defaultHeight > widget.getHeight2()){
				widget.setY((defaultHeight - widget.getHeight2())/2);
			}
		}

		keyBuffer.append("arrange");
		widget.setFlags(properties.getInt(keyBuffer.toString(),0));

		keyBuffer.setLength(startLength);
		keyBuffer.append("color");
		// The "color" key is passed to setScrollPosition, with 0 when the key is absent.
		widget.setScrollPosition(properties.getInt(keyBuffer.toString(), 0x00000000));

		keyBuffer.setLength(startLength);
		keyBuffer.append("bgcolor");
		// When no background color is given, -1 is stored.
		widget.backgroundColor = properties.getInt(keyBuffer.toString(), -1);

		keyBuffer.setLength(startLength);
		keyBuffer.append("img");
		widget.setImage(properties.getImage(keyBuffer.toString()));

		keyBuffer.setLength(startLength);
		keyBuffer.append("font");
		widget.setFontStyle(properties.getInt(keyBuffer.toString(), 0));

		keyBuffer.setLength(startLength);
		keyBuffer.append("rightMargin");
		// Each margin key falls back to the field's current value, so a missing key leaves that
		// margin as it was.
		widget.marginLeft = properties.getInt(keyBuffer.toString(), widget.marginLeft);

		keyBuffer.setLength(startLength);
		keyBuffer.append("leftMargin");
		widget.marginTop = properties.getInt(keyBuffer.toString(), widget.marginTop);

		keyBuffer.setLength(startLength);
		keyBuffer.append("topMargin");
		widget.marginRight = properties.getInt(keyBuffer.toString(), widget.marginRight);

		keyBuffer.setLength(startLength);
		keyBuffer.append("bottomMargin");
		widget.marginBottom = properties.getInt(keyBuffer.toString(), widget.marginBottom);

		keyBuffer.setLength(startLength);
		// Each subclass block ends by resetting to startLength. A widget that matches several
		// instanceof checks therefore gets every matching block, each starting from the clean
		// prefix.
		if (widget instanceof KeyBinding){
			KeyBinding k = (KeyBinding)widget;
			keyBuffer.append("key");
			// The key codes are read as an int array, and the widget's current codes are the
			// default.
			k.setKeyCodes(properties.getIntArray(keyBuffer.toString(),k.getKeyCodes()));
			keyBuffer.setLength(startLength);
		}
		if (widget instanceof ScrollingText){
			final ScrollingText scr = (ScrollingText)widget;
			keyBuffer.append("timeout");
			key = keyBuffer.toString();
			// The current period is narrowed to int only to serve as the default, and the result
			// is written back to the field.
			scr.scrollPeriod = properties.getInt(key, (int)scr.scrollPeriod);

			keyBuffer.setLength(startLength);
			keyBuffer.append("step");
			key = keyBuffer.toString();
			scr.scrollStep = properties.getInt(key, scr.scrollStep);
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("runAfter");
			key = keyBuffer.toString();
			scr.repeatCount = properties.getInt(key, scr.repeatCount);
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("delay");
			key = keyBuffer.toString();
			scr.initialDelay = properties.getInt(key, (int)scr.initialDelay);
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("loop");
			key = keyBuffer.toString();
			scr.loopCount = properties.getInt(key, scr.loopCount);
			
			keyBuffer.setLength(startLength);
		}
		if (widget instanceof NavigableItem){
			final NavigableItem nav = (NavigableItem)widget;
			keyBuffer.append("prevKey");
			key = keyBuffer.toString();
			nav.prevKeyCode = properties.getInt(key, nav.prevKeyCode);
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("nextKey");
			key = keyBuffer.toString();
			nav.nextKeyCode = properties.getInt(key, nav.nextKeyCode);
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("cancelKey");
			key = keyBuffer.toString();
			nav.cancelKeyCode = properties.getInt(key, nav.cancelKeyCode);
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("selectedBgColor");
			key = keyBuffer.toString();
			nav.selectedBgColor = properties.getInt(key, nav.selectedBgColor);

			keyBuffer.setLength(startLength);
			keyBuffer.append("anchor");
			key = keyBuffer.toString();
			// Anchor falls back to 0 rather than to the current value, so a missing key resets it.
			nav.anchor = properties.getInt(key, 0);

			keyBuffer.setLength(startLength);
			keyBuffer.append("align");
			key = keyBuffer.toString();
			nav.setAlign(properties.getInt(key, nav.align));	

			keyBuffer.setLength(startLength);
		}
		if (widget instanceof ItemList){
			final ItemList list = (ItemList)widget;

			// ItemList reuses the "timeout", "delay" and "loop" suffixes that ScrollingText also
			// reads, so one widget of both kinds would read the same values twice.
			keyBuffer.append("timeout");
			key = keyBuffer.toString();
			list.setPauseDelay(properties.getInt(key, (int)list.pauseDelay));

			keyBuffer.setLength(startLength);
			keyBuffer.append("selectedBgColor");
			key = keyBuffer.toString();
			list.focusRow =properties.getInt(key, list.focusRow);
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("selectedFntColor");
			key = keyBuffer.toString();
			list.anchorIndex = properties.getInt(key, list.anchorIndex);
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("cycled");
			key = keyBuffer.toString();
			// wrapAround is overwritten on every call, not kept when the key is missing.
			list.wrapAround = properties.getBoolean(key);
			
			keyBuffer.setLength(startLength);
			keyBuffer.setLength(startLength);

			keyBuffer.append("scrollWidth");
			key = keyBuffer.toString();
			list.scrollBy(properties.getInt(key, list.scrollOffset));
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("mark.img");
			key = keyBuffer.toString();
			list.background = properties.getImage(key);
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("gauge");
			key = keyBuffer.toString();
			// The gauge flag is held until its style (default 2) has been read, so both go into
			// one showGauge call.
			boolean isShown = properties.getBoolean(key);

			keyBuffer.setLength(startLength);
			keyBuffer.append("gauge_style");
			key = keyBuffer.toString();
			list.showGauge(isShown, (byte)properties.getInt(key, 2));

			keyBuffer.setLength(startLength);
			keyBuffer.append("delay");
			key = keyBuffer.toString();
			list.scrollDelay = properties.getInt(key, (int)list.scrollDelay);

			keyBuffer.setLength(startLength);
			keyBuffer.append("loop");
			key = keyBuffer.toString();
			list.focusIndex = properties.getInt(key, list.focusIndex);

			keyBuffer.setLength(startLength);
		}
		if (widget instanceof WrappedLabel){
			final WrappedLabel label = (WrappedLabel)widget;
			keyBuffer.append("text");
			key = keyBuffer.toString();
			// The property value (by default the current text) is itself used as a lookup key into
			// AppResources, which falls back to the current text.
			label.setText((String)AppResources.getInstance().getString((Object)properties.getString(key, label.text), label.text));

			keyBuffer.setLength(startLength);
			keyBuffer.append("align");
			key = keyBuffer.toString();
			label.alignX(properties.getInt(key, label.alignment2));

			keyBuffer.setLength(startLength);
		}
		if (widget instanceof ScrollView){
			final ScrollView screen = (ScrollView)widget;
			keyBuffer.append("scrollWidth");
			screen.bufferPadding = properties.getInt(keyBuffer.toString(), screen.bufferPadding);

			keyBuffer.setLength(startLength);
		}
		if (widget instanceof ToggleImageButton){
			final ToggleImageButton toggle = (ToggleImageButton)widget;
			keyBuffer.append("img_on");
			toggle.selectedImage = properties.getImage(keyBuffer.toString());
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("img_off");
			toggle.normalImage = properties.getImage(keyBuffer.toString());
			
			keyBuffer.setLength(startLength);
		}
		if (widget instanceof ProgressBar){
			final ProgressBar progress = (ProgressBar)widget;
			keyBuffer.append("mark.img");
			progress.setImage2(properties.getImage(keyBuffer.toString()));
			
			keyBuffer.setLength(startLength);
			keyBuffer.append("borderColor");
			progress.borderColor =properties.getInt(keyBuffer.toString(), progress.borderColor);			
	
			keyBuffer.setLength(startLength);
			keyBuffer.append("markSize");
			progress.setThumbSize(properties.getInt(keyBuffer.toString(), progress.getThumbSize()));

			keyBuffer.setLength(startLength);
			keyBuffer.append("fill.img");
			progress.middleImage = properties.getImage(keyBuffer.toString());

			keyBuffer.setLength(startLength);
			keyBuffer.append("free.img");
			progress.middleCapImage = (properties.getImage(keyBuffer.toString()));

			keyBuffer.setLength(startLength);
			keyBuffer.append("left.img");
			progress.startImage = properties.getImage(keyBuffer.toString());

			keyBuffer.setLength(startLength);
			keyBuffer.append("leftFilled.img");
			progress.startCapImage = properties.getImage(keyBuffer.toString());

			keyBuffer.setLength(startLength);
			keyBuffer.append("rightFilled.img");
			progress.endCapImage = properties.getImage(keyBuffer.toString());

			keyBuffer.setLength(startLength);
			keyBuffer.append("right.img");
			progress.endImage = properties.getImage(keyBuffer.toString());

			keyBuffer.setLength(startLength);
		}
		// A root state takes any zero width or height from its canvas and centers itself when x or
		// y is zero. It gets no parent offset.
		if (widget instanceof AppState){
			if (widget.width == 0){
				widget.setWidth(((Displayable)((AppState)widget).canvas).getWidth());
			}
			if (widget.getHeight2() == 0){
				// The height is filled in before the y centering below, so centering uses the new
				// height. For example, a canvas 320 high with height 200 gives y = 60.
				widget.setHeight(((Displayable)((AppState)widget).canvas).getHeight());
			}
 
			if (widget.x == 0){
				widget.setX((((Displayable)((AppState)widget).canvas).getWidth() - widget.width)/2);
			}
			if (widget.y == 0){
				widget.setY((((Displayable)((AppState)widget).canvas).getHeight() - widget.getHeight2())/2);
			}
		} else {
			// translate into the parent's coordinates
			widget.setX(widget.x + xOffsetFromParent);
			widget.setY(widget.y + yOffsetFromParent);
		}
	}
	/**
	 * The panel gets its final position first, so its children are offset from updated
	 * coordinates.
	 */
	public final void onCallback(Container panel) {
		applyProperties(panel);
		final Enumeration e = panel.getChildren();
		while (e.hasMoreElements()){
			final Widget componentItem = (Widget)e.nextElement();
			applyProperties(componentItem);
			// A child container is laid out only after its own properties are applied, so its
			// children see its final frame.
			if (componentItem instanceof Container){
				((Container)componentItem).layout();
			}
		}
	}

}

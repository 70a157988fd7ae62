/*
 * Dialog screen laid out against the main screen. It holds a header, a wrapped message label, a
 * scroll pane, a content pane, scroll-up and scroll-down buttons bound to the canvas UP and DOWN
 * keys, and closing buttons chosen by dialogType. The button codes 1000104, 1000109 and 1000110
 * are the cases BaseScreen.handleKey acts on, to close the dialog or scroll it by one line. show
 * calls layout to shrink the dialog first, then moves the label into the scroll pane.
 */
package app.de;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

public final class AlertScreen extends BaseScreen2 {

	public final String category;
	public final String dialogType;
	public final String message;

	private WrappedLabel messageLabel;
	public ScrollView scrollPane;
	/**
	 * These field initialisers use the AppState singleton's canvas, so building a dialog creates
	 * AppState if none exists yet.
	 */
	private int[] upKeys =
		{((Canvas) AppState.getInstance().canvas).getKeyCode(Canvas.UP)};
	private int[] downKeys =
		{((Canvas) AppState.getInstance().canvas).getKeyCode(Canvas.DOWN)};

	public AlertScreen(ActionListener listener, String caption, String dialogType, String text) {
		super("ALERT");
		this.dialogType = dialogType;
		this.category = text;
		this.message = caption;
		layoutManager = new LayoutApplier(UiManager.getInstance().mainScreen);
		add(new ImagePanel("header"));
		ImagePanel contentPane = new ImagePanel("cpane");
		messageLabel = new WrappedLabel("text", caption);
		add(messageLabel);

		scrollPane = new ScrollView();
		add(scrollPane);
		add(contentPane);

		CommandButton commandButton = new CommandButton("bUp", 200104, 1000109, listener);
		add(commandButton);
		bindKeys(commandButton, upKeys);
		commandButton = new CommandButton("bDown", 200104, 1000110, listener);
		add(commandButton);
		bindKeys(commandButton, downKeys);
		// A dialogType matching none of these strings gets only the two scroll buttons.
		if (dialogType.equals("MessageDialog") || dialogType.equals("ExitDialog")) {
			add(new CommandButton("bBack", 200104, 1000104, listener));
		} else if (dialogType.equals("ConfirmDialog")) {
			add(new CommandButton("bOk", 200104, 1000106, listener));
			add(new CommandButton("bNo", 200104, 1000104, listener));
		} else if (dialogType.equals("ConfirmOkDialog")) {
			add(new CommandButton("bBack", 200104, 1000104, listener));
			add(new CommandButton("bCatalogOk", 200104, 1000104, listener));
		}
	}

	// shrinks the dialog to the preferred height of its labels
	public final void layout() {
		super.layout();
		for (Enumeration enu = getChildren(); enu.hasMoreElements();) {
			Widget widget = (Widget) enu.nextElement();
			if ((widget instanceof WrappedLabel) && !(widget instanceof ToggleImageButton)) {
				// For example, a label 80 high with a preferred height of 50 gives a delta of 30:
				// the label moves down 30 and becomes 50 high, while the dialog's top also moves
				// down 30 and the dialog loses 30 in height, so its bottom edge stays put.
				int delta = widget.getHeight2() - widget.preferredHeight;
				if (delta <= 0) {
					continue;
				}
				widget.setY(widget.y + delta);
				widget.setHeight(widget.getHeight2() - delta);
				setY(y + delta);
				setHeight(getHeight2() - delta);
			}
		}
	}

	// moves the message label into the scroll pane before showing
	public final void show() {
		// Layout runs before the label is moved, so the pane takes the dialog's final, shrunk
		// bounds.
		layout();
		remove(messageLabel);
		scrollPane.add(messageLabel);
		scrollPane.setX(x);
		scrollPane.setY(y);
		scrollPane.setHeight(getHeight2() - 17);
		scrollPane.setPreferredHeight(messageLabel.preferredHeight);
		scrollPane.setWidth(width);
		scrollPane.backgroundColor = backgroundColor;
		scrollPane.setScrollPosition(scrollPosition);
		scrollPane.setFontStyle(messageLabel.fontStyle);
		// A short text is stretched to fill the pane, while a long one keeps its preferred height
		// and becomes scrollable.
		messageLabel.setHeight((messageLabel.preferredHeight < scrollPane.getHeight2()) ? (scrollPane.getHeight2()) : (messageLabel.preferredHeight));
		scrollPane.layout();
		super.show();
	}


	// binds the keys only when the widget has none yet
	private void bindKeys(Widget widget, int[] keys) {
		KeyBinding keyBanding;
		if ((widget instanceof KeyBinding) && (keyBanding = (KeyBinding) widget).getKeyCodes() == null) {
			keyBanding.setKeyCodes(keys);
		}
	}

}

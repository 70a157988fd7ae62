/*
 * Builds and lays out a modal dialog overlay: a title, a message and a set of soft buttons, with
 * extra panel images for every type except PopUp. The constructor adds the children once, choosing
 * them by the dialog type string. Each layout call either shrinks a PopUp to its text height and
 * moves it down, or places the message in a scroll view sized from the panel heights and adds a
 * vertical bar when the text overflows. show runs layout before the inherited show.
 */
package app.ui;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

public final class AlertScreen extends OverlayScreen {

	public final String dialogType;
	public final String message;
	private TextLabel textBox, currentText;
	public ScrollView contentPane;

	private ImageItem header;
	private ImageItem contentPanel;
	private ImageItem buttonsPanel;
	private ImageItem undertitlePanel;
	private ProgressBar verticalScrollBar;

/**
 * dialogType must be non-null, since it is compared with equals. A null currentText selects the
 * default error title key, and a null styleLeft or styleRight falls back to the yes, no or back
 * label.
 */
public AlertScreen(ResultCallback owner, String message, String dialogType,
			String captionHeader, String styleLeft, String styleRight,
			String currentText) {
		super("ALERT");
		this.dialogType = dialogType;

		this.message = message;

		FormItems sc = UIManager.getInstance().screen;

		this.owner = new LayoutApplier(sc);

		this.header = new ImageItem("header");
		super.addChild(header);

		ResourceManager rm = ResourceManager.getInstance();
		String title;
		if (currentText == null) {
			title = (String)rm.getLocalized("lbl_error_popup");
		} else {
			title = (String)rm.getLocalized(currentText);
		}

		if (message == null) {
			message = (String)ResourceManager.getInstance().getLocalized("error_global");
		}

		// Non-popup dialogs get the three panel images whose heights layout later subtracts from
		// the screen height, while a PopUp gets only its own image and an empty title.
		if(!dialogType.equals("PopUp")) {
			textBox = new TextLabel("text", message);

			undertitlePanel = new ImageItem("undertitle");
			super.addChild(undertitlePanel);

			contentPanel = new ImageItem("cpane");
			super.addChild(contentPanel);

			buttonsPanel = new ImageItem("buttons_panel");
			super.addChild(buttonsPanel);
		} else {
			textBox = new TextLabel("text_popup", message);
			title = "";
			super.addChild(new ImageItem("image_popup"));
		}

		this.currentText = new TextLabel("current", title);
		super.addChild(this.currentText);
		this.currentText.setWrap(false);

		super.addChild(textBox);
		textBox.setWrap(true);

		contentPane = new ScrollView();
		super.addChild(contentPane);

		KeyedScreen ls;

		// Two unlabeled buttons are bound to the canvas key codes for UP and DOWN, so the arrow
		// keys reach the owner without a visible control.
		ls = new SoftButton("", 200104, 1000109, owner);
		super.addChild(ls);
		ls.keys = new int[] { ((Canvas) Dispatcher.getInstance().canvas).getKeyCode(Canvas.UP) };

		ls = new SoftButton("", 200104, 1000110, owner);
		super.addChild(ls);
		ls.keys = new int[] { ((Canvas) Dispatcher.getInstance().canvas).getKeyCode(Canvas.DOWN) };

		if (ApplicationUI.ergonomicMode)
			super.addChild(new SoftButton("bReturn", 200104,
					1000104, owner));

		// ConfirmDialog gets bOk and bNo, and ConfirmOkDialog gets bBack, bCatalogOk and bFire.
		// MessageDialog and ExitDialog fall through to bBack and bFire, and any other type, PopUp
		// included, gets no further buttons.
		if (!dialogType.equals("MessageDialog") && !dialogType.equals("ExitDialog")) {
			if (dialogType.equals("ConfirmDialog")) {
				SoftButton bOk = new SoftButton("bOk", 200104, 1000106, owner);
				bOk.setText((styleLeft != null) ? (String)rm.getLocalized(styleLeft) : (String)rm.getLocalized("lbl_yes"));
				super.addChild(bOk);

				SoftButton bNo = new SoftButton("bNo", 200104, 1000104, owner);
				bNo.setText((styleRight != null) ? (String)rm.getLocalized(styleRight) : (String)rm.getLocalized("lbl_no"));
				super.addChild(bNo);
				return;
			} else if (dialogType.equals("ConfirmOkDialog")) {
				SoftButton bBack = new SoftButton("bBack", 200104, 1000104, owner);
				bBack.setText((styleRight != null) ? (String)rm.getLocalized(styleRight) : (String)rm.getLocalized("lbl_back"));
				super.addChild(bBack);

				super.addChild(new SoftButton("bCatalogOk", 200104, 1000104, owner));

				super.addChild(new SoftButton("bFire", 200104, 1000104, owner));
			}
			return;
		}

		SoftButton bBack = new SoftButton("bBack", 200104, 1000104, owner);
		bBack.setText((styleRight != null) ? (String)rm.getLocalized(styleRight) : (String)rm.getLocalized("lbl_back"));
		super.addChild(bBack);

		super.addChild(new SoftButton("bFire", 200104, 1000104, owner));
	}

	public final void layout() {
		super.layout();

		// PopUp: shrink the text box and the screen to the text's content height
		if(dialogType.equals("PopUp")) {
			// Find textBox
			Enumeration enumeration = getChildren();
			Widget lastImage = null;
			// lastImage holds the most recent ImageItem enumerated, so that image moves down
			// together with the text box.
			while (enumeration.hasMoreElements()) {
				Widget w = (Widget) enumeration.nextElement();
				if (w instanceof ImageItem)
					lastImage = (ImageItem) w;
				if (w.equals(textBox)) {
					// s is the unused space under the text. For example, a box given 120 for 80 of
					// content gives s = 40, so the box, the image and the screen move down 40 and
					// the box and screen lose 40 in height, keeping the bottom edge in place.
					int s = w.getHeight2() - w.contentHeight;
					if (s > 0) {
						w.setY(w.posY + s);
						w.setHeight(w.getHeight2() - s);

						if(lastImage != null) {
							lastImage.setY(lastImage.posY + s);
						}

						this.setY(this.posY + s);
						this.setHeight(this.getHeight2() - s);
					}
				}
			}
		} else {
			removeChild(textBox);
			contentPane.addChild(textBox);
		/*
		 * ContentPane always goes from left side to right side. Calculation:
		 * (HeaderHeight + UndertitleHeight + ContentpaneHeight +
		 * ButtonpaneHeight) = ScreenHeight ContentPaneHeight =
		 * ScreenHeight - (HeaderHeight + UndertitleHeight + ButtonpaneHeight)
		 */
			contentPane.setX(textBox.posX);
			contentPane.setY(textBox.posY);
			contentPane.setHeight(this.getHeight2() - ((contentPanel != null) ? contentPanel.getHeight2() : 0) - ((buttonsPanel != null) ? buttonsPanel.getHeight2() : 0) - ((undertitlePanel != null) ? undertitlePanel.getHeight2() : 0) - this.header.getHeight2());
			contentPane.setContentHeight(textBox.contentHeight - ((contentPanel != null) ? contentPanel.getHeight2() : 0) - ((buttonsPanel != null) ? buttonsPanel.getHeight2() : 0) - ((undertitlePanel != null) ? undertitlePanel.getHeight2() : 0) - this.header.getHeight2());
			contentPane.setWidth(width);
			contentPane.background = background;
			contentPane.setColor(this.color);
			contentPane.setFontStyle(textBox.fontStyle);
			// The text box is never shorter than the viewport, so only a longer message exceeds
			// it.
			textBox.setHeight(textBox.contentHeight < contentPane.getHeight2() ? contentPane.getHeight2() : textBox.contentHeight);
			contentPane.layout();

			// On overflow a bar 3 wide is reserved, the bar is added and the screen laid out again
			// to style it, and the text is narrowed by that width.
			if (contentPane.contentHeight > contentPane.getHeight2()
					|| textBox.getHeight2() > contentPane.getHeight2()) {
				contentPane.barThickness = 3;
				verticalScrollBar = new ProgressBar("vertScroll", true, (byte) 2);
				this.addChild(verticalScrollBar);
				super.layout();
				textBox.setWidth(textBox.width - contentPane.barThickness);
				verticalScrollBar.setThickness(60);
			}

			contentPane.setScrollBars(verticalScrollBar, null, textBox);

			contentPane.layout();
			// The thumb size is screen height squared over text height, replacing the provisional
			// 60; for example, a 200 high screen over 400 of text gives 100.
			if (verticalScrollBar != null) {
				verticalScrollBar
						.setThickness(this.getHeight2() * this.getHeight2()
								/ textBox.getHeight2());
			}
		}
	}

	public final void show() {
		layout();
		super.show();
	}
}

package app.de;

public final class InfoScreen extends BaseScreen {

	private WrappedLabel label;
	private CommandButton backButton;
	private ScrollView scroll;
	public int savedHeight;


	public InfoScreen() {
		name = "INFO";
		LayoutApplier layoutApplier = new LayoutApplier();
		layoutManager = layoutApplier;
		add(new ImagePanel("header"));

		WrappedLabel captionLabel = new WrappedLabel("caption", (String) AppResources.getInstance().getString(
				"lbl_music_store"));
		add(captionLabel);
		captionLabel.setWrap(false);

		add(new ImagePanel("cpane"));

		scroll = new ScrollView("data");
		label = new WrappedLabel("label");

		scroll.add(label);
		add(scroll);
		scroll.layoutManager = layoutApplier;

		backButton = new CommandButton("bBack", 2104, 104, this);
		add(backButton);

		CommandButton commandButton = new CommandButton("bUp", 2209, 101, this);
		applyKeyCodes(commandButton, downKeys);
		add(commandButton);

		commandButton = new CommandButton("bDown", 2210, 102, this);
		applyKeyCodes(commandButton, fireKeys);
		add(commandButton);
	}


	public final void layout() {
		super.layout();
		label.setFontStyle(scroll.fontStyle);
		label.setScrollPosition(scroll.scrollPosition);
		label.setWidth(scroll.width);
		label.setHeight(label.preferredHeight < scroll.getHeight2() ? scroll.getHeight2() : label.preferredHeight);
		savedHeight = label.getHeight2();
		scroll.setPreferredHeight(label.getHeight2());
		ProgressBar vertical = null;
		ProgressBar horizontal = null;
		if (scroll.preferredHeight > scroll.getHeight2()
				|| label.getHeight2() > scroll.getHeight2()) {
			vertical = new ProgressBar("vertScroll", true, (byte) 0);
			label.setWidth(label.width - scroll.bufferPadding);
			vertical.setThumbSize(60);
		}
		if (scroll.preferredWidth > scroll.width) {
			horizontal = new ProgressBar("horScroll", false, (byte) 0);
		}
		scroll.setScrollBars(vertical, horizontal, label);
		super.layout();
		label.setHeight(savedHeight);
		if (vertical != null) {
			vertical.setThumbSize(getHeight2() * getHeight2() / label.getHeight2());
		}
	}

	public final void onResourcesLoaded(ThemeChild subItem) {
		((LayoutApplier) layoutManager).setProperties(subItem);
	}

	public final void handleKey(Layoutable source, int code) {
		super.handleKey(source, code);
		if (source.getAlignment() == 1) {
			switch (code) {
			case 101:
				scroll.scrollBy(0, -label.getFont().getHeight());
				repaint();
				return;
			case 102:
				scroll.scrollBy(0, +label.getFont().getHeight());
				repaint();
				break;
			case 104:
				UiManager.getInstance().goBack();
				return;
			default:
				break;
			}
		}
	}

	public final void setCaption(String text) {
		label.setText(text);
	}

	public final void onShow() {
		backButton.setText("");
		label.setText("");
		super.onShow();
	}

	public final void refresh() {
	}

}

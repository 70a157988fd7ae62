/*
 * Builds a list screen from a header panel, a single-line caption, the item list and Next,
 * Previous and Back buttons, laid out by a LayoutApplier. Subclasses fill the list and act on the
 * buttons.
 */
package app.de;

/** A screen whose body is a list of entries under a caption, moved through with Next and Previous. */
public abstract class ListScreen extends BaseScreen {

	protected ItemList list;
	protected WrappedLabel caption;

	protected ListScreen(String name, String title) {
		this.name = name;
		layoutManager = new LayoutApplier();
		add(new ImagePanel("header"));
		caption = new WrappedLabel("caption", title);
		add(caption);
		caption.setWrap(false);
		list = new ItemList("list");
		add(list);
		applyKeyCodes(list, leftKeys);
		CommandButton button = new CommandButton("bNext", 2207, 108, this);
		add(button);
		applyKeyCodes(button, fireKeys);
		button = new CommandButton("bPrevious", 2208, 107, this);
		add(button);
		applyKeyCodes(button, downKeys);
		add(new ImagePanel("cpane"));
		add(new CommandButton("bBack", 2104, 104, this));
	}

	/**
	 * The cast holds because the constructor always installs a LayoutApplier; the theme's
	 * properties reach it once resources load.
	 */
	public final void onResourcesLoaded(ThemeChild resources) {
		((LayoutApplier) layoutManager).setProperties(resources);
	}

	public final void refresh() {
	}
}

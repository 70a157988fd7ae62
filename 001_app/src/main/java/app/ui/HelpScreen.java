/*
 * Shows localized help text in a scrolling pane, with a header, a title, panel images and back, up
 * and down soft buttons. layout runs the inherited layout twice: the first pass sizes the pane so
 * the text height and the need for scroll bars can be worked out, and the second places the bars.
 * onResult scrolls by one font line per up or down press and goes back or quits on the other
 * results.
 */
package app.ui;

import com.lorvotro.sr.Main;

public final class HelpScreen extends ApplicationUI
{
	private TextLabel helpText;
	private SoftButton backButton;
	
	private ScrollView scrollPane;
	public int helpTextHeight;
	
	public HelpScreen()
	{
		super();
		identifier = "INFO";
		
		LayoutApplier container = new LayoutApplier();
		owner = container;
		
		addChild(new ImageItem("header"));
		TextLabel title = new TextLabel("current", (String)ResourceManager.getInstance().getLocalized("lbl_title_help"));
		addChild(title);
		title.setWrap(false);
		
		addChild(new ImageItem("undertitle"));

		addChild(new ImageItem("buttons_panel"));
		addChild(new ImageItem("cpane"));
		
		scrollPane = new ScrollView("data");
		helpText = new TextLabel("label");
		scrollPane.addChild(helpText);
		addChild(scrollPane);
		scrollPane.owner = container;
		
		backButton = new SoftButton("bBack", 2104,
				104, this);
		addChild(backButton);
		
		if (ergonomicMode){
			addChild(new SoftButton("bReturn", 2104, 104, this));
		}
	    
		// The up and down buttons take their keys from keyLeft and keyRight, and their results 101
		// and 102 drive scrolling in onResult.
		SoftButton bUp = new SoftButton("bUp", 2209,
				101, this); 
		applyKeys(bUp, keyLeft);
		addChild(bUp);
		
		SoftButton bDown = new SoftButton("bDown", 2210,
				102, this);
		applyKeys(bDown, keyRight);
		addChild(bDown);
	}
	
	public final void layout() {
		// Apply styles and layout to ourself so we know the height
		super.layout();
		
		if(scrollPane.fontStyle != 0) {
			helpText.setFontStyle(scrollPane.fontStyle);
		}
		
		helpText.setColor(scrollPane.color);
		
		helpText.setWidth(scrollPane.width);
		// The text is made at least as tall as the pane, and that height is saved in
		// helpTextHeight before the second layout pass.
		helpText.setHeight(helpText.contentHeight < scrollPane.getHeight2() ? scrollPane.getHeight2() : helpText.contentHeight);
		
		helpTextHeight = helpText.getHeight2();
		scrollPane.setContentHeight(helpText.getHeight2());
		
		ProgressBar vScroll = null, hScroll = null;
		// Add scroll bars if needed
		if (scrollPane.contentHeight > scrollPane.getHeight2() || helpText.getHeight2() > scrollPane.getHeight2() ) {
			vScroll = new ProgressBar("vertScroll", true, (byte)2);
			helpText.setWidth(helpText.width - scrollPane.barThickness);
			vScroll.setThickness(60);
		}
		if (scrollPane.contentWidth > scrollPane.width) {
			hScroll = new ProgressBar("horScroll", false, (byte)0);
		}		
		
		scrollPane.setScrollBars(vScroll, hScroll, helpText);
		
		// Apply styles and layout again	
		super.layout();
		
		// Re-applies the height measured before the second pass.
		helpText.setHeight(helpTextHeight);
		
		if(vScroll != null) {
			// The thumb size is screen height squared over text height; for example, 200 times 200
			// over 400 gives 100, replacing the provisional 60.
			vScroll.setThickness(this.getHeight2()*this.getHeight2()/helpText.getHeight2());
		}		
			
	}
	
	public final void setPage(ImageCache item) {
		((LayoutApplier)owner).setProperties(item);
	}
	
	public final void onResult(ValueSource action, int result) {
		super.onResult(action, result);
		Log.logLine("action.getEventType()="+action.readByte());
		// Event type 0 is handled as a button press: 104 goes back, and 101 and 102 scroll by one
		// font line up or down.
		if(action.readByte() == 0) {
			
			switch(result) {
			case 104:	
				UIManager.getInstance().goBack();
				break;
			case 101:
				scrollPane.scrollBy(0, -helpText.getFont().getHeight());
				requestRepaint();
				break;
			case 102:
				scrollPane.scrollBy(0, helpText.getFont().getHeight());
				requestRepaint();
				break;
			}
		} else {
			// Result 1000104 from a source of size 200104 quits, unless a dialog is open whose
			// message equals the localized exit text; an open dialog reference is cleared either
			// way.
			if(action.getSize() == 200104 && result == 1000104) {
				if (dialog != null) {
					if (!dialog.message.equals((String)ResourceManager.getInstance().getLocalized("msg_exit"))) {
						Main.quit();
					}
					dialog = null;
				} else {
					Main.quit();
				}
			}
		}
	}

	public final void setHelpText(String text) {
		helpText.setText(text);
	}

	public final void saveScreen() {
		backButton.setText("");
		helpText.setText("");
		super.saveScreen();
	}
}

/*
 * A list row made of an optional image bar on the left and a text label across the rest. isReady
 * and refresh switch the focused look on and off by setting or clearing font bit 0x1 and swapping
 * the background. Only while focused does handleEvent act: a key event of type 1 whose code is in
 * keyCodes reports this item's order to the controller and is consumed.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class ListItem extends Container implements Refreshable2, ValueSource, IntListSink {
    public TextLabel label;
    private ImageItem layoutBar;
    public int index;
    public int order;
    private ResultCallback controller;
    public int count;
    private boolean focused;
    private int savedIndex;
    public int[] keyCodes;
    
    /**
     * The bar sits at the item's origin at its own content size, and the label starts to its right
     * and takes the remaining width. The taller part sets the row height, and a shorter label is
     * centred vertically. Example: bar height 20 and label height 12 give a label y of posY + 4
     * and a row 20 high. With no bar, contentWidth is 0 and the label fills the row.
     */
    public final void layout() {
        int contentWidth = 0;
        int contentHeight = 0;
        if (this.layoutBar != null) {
            this.layoutBar.setX(super.posX);
            this.layoutBar.setY(super.posY);
            contentWidth = this.layoutBar.contentWidth;
            contentHeight = this.layoutBar.contentHeight;
            this.layoutBar.setHeight(contentHeight);
			this.layoutBar.setWidth(contentWidth);
			
        }
		
        this.label.setX(super.posX + contentWidth);
        this.label.setY(super.posY);
        this.label.setWidth(super.width - contentWidth);
        if (this.label.contentHeight > contentHeight) {
            contentHeight = this.label.contentHeight;
			this.label.setHeight(contentHeight);
			
        }
        else {
            this.label.setY(super.posY + (contentHeight - this.label.contentHeight) / 2);
            this.label.setHeight(this.label.contentHeight);
			
        }
		
        this.setContentHeight(contentHeight);
        this.setContentWidth(contentWidth + this.label.contentWidth);
        // parent must not be null, because every layout copies the parent's font style onto the
        // label.
        this.label.setFontStyle(super.parent.fontStyle);
		
    }
    
    public final void setFontStyle(final int n) {
        super.setFontStyle(n);
        this.label.setFontStyle(n);
		
    }
    
    public final void setColor(final int n) {
        super.setColor(n);
        this.label.setColor(n);
		
    }
    
    /**
     * The current background is saved before count replaces it so refresh can restore it; calling
     * isReady twice without refresh would save count and lose the original.
     */
    public final boolean isReady() {
        this.focused = true;
		this.label.setFontStyle(this.label.fontStyle | 0x1);
		
        this.savedIndex = super.background;
        super.background = this.count;
		
        return true;
    }
    
    public final void refresh() {
        super.background = this.savedIndex;
		
        // The 0x7e mask clears bit 0x1 set by isReady and keeps bits 0x2 to 0x40; for example,
        // style 0x3 becomes 0x2.
        this.label.setFontStyle(this.label.fontStyle & 0x7e);
		
        this.focused = false;
		
    }
    
    public final void paint(final Graphics graphics) {
		super.paint(graphics);
		
    }
    
    public final boolean handleEvent(final Event event) {
        if (this.focused && event instanceof KeyEvent) {
            final KeyEvent keyEvent = (KeyEvent)event;
            // Both conditions must hold: event type 1, and a key code that MediaUtil.contains
            // finds in keyCodes.
            if (keyEvent.type == 1 && MediaUtil.contains(this.keyCodes, keyEvent.keyCode)) {
                this.controller.onResult(this, this.order);
				
                event.consume();
				
            }
        }
		
        // Returns the event's consumed flag even when this item did nothing, so an event consumed
        // earlier still returns true.
        return event.consumed;
		
    }
    
    public final int getSize() {
        return this.index;
    }
    
    public final int[] getValues() {
        return this.keyCodes;
    }
    
    public final void setValues(final int[] keyCodes) {
        this.keyCodes = keyCodes;
		
    }
    
    public final String toString() {
        return super.toString() + " " + this.label.text + " " + super.background;
		
    }
    
    public final byte readByte() {
        return 1;
    }
}

/*
 * Builds a menu row from an optional icon and a scrolling label, lays them out side by side and
 * swaps their look on focus. isReady enters the focused state by saving the current background and
 * colour, applying the shared focus background and starting the label loop; refresh undoes all of
 * this. While focused, handleEvent turns a matching key press into a call to the handler with this
 * item's action code.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem extends Container implements Refreshable2, ValueSource, IntListSink {
    /**
     * Loaded at class initialisation; loadFocusBackground tries again on each later call while the
     * image is still null.
     */
    private static Image focusBackground = loadFocusBackground();
    /**
     * Colour given to the label while focused.
     */
    public int anchor = -1;
    public long blurDuration = 500;
    public boolean animated = true;
    private int index;
    private int action;
    /**
     * savedIndex and savedY hold the background and colour in use before focus, and refresh
     * restores them.
     */
    private int savedIndex = -1;
    private int savedY = -1;
    private ImageItem icon;
    private Image normalImage;
    private Image focusImage;
    private MarqueeLabel label;
    private ResultCallback handler;
    private boolean focused = false;
    public int[] keys;
    /**
     * focusDelay, focusDuration and blurDuration reach the label as initialDelay, stopAfter and
     * period in layout and syncLayout.
     */
    public long focusDelay = 400;
    public int focusDuration = -1;

    public MenuItem(Image image, String str, ResultCallback resultCallback, int i, int i2) {
        if (image != null) {
            this.icon = new ImageItem(image);
            addChild(this.icon);
            this.focusImage = image;
            this.normalImage = image;
        }
        this.label = new MarqueeLabel(null, str);
        addChild(this.label);
        this.handler = resultCallback;
        this.index = i;
        this.action = i2;
    }

    /**
     * image2 replaces normalImage, so the icon shows image2 while focused and image otherwise.
     */
    public MenuItem(Image image, Image image2, String str, ResultCallback resultCallback, int i, int i2, boolean z) {
        this(image, str, resultCallback, i, i2);
        if (image2 != null) {
            this.normalImage = image2;
        }
        this.animated = z;
    }

    public final String getLabelText() {
        String str = null;
        if (this.label != null) {
            str = this.label.text;
        }
        return str;
    }

    public final void layout() {
        int i3 = 0;
        int i4 = 0;
        if (this.icon != null) {
            this.icon.setX(this.posX);
            this.icon.setY(this.posY);
            i4 = this.icon.contentWidth;
            i3 = this.icon.contentHeight;
            this.icon.setHeight(i3);
            this.icon.setWidth(i4);
        }
        // The label sits right of the icon; with a focus background it takes that image's width,
        // otherwise the width left after the icon.
        this.label.setX(this.posX + i4);
        this.label.setY(this.posY);
        if (loadFocusBackground() == null) {
            this.label.setWidth(this.width - i4);
        } else {
            this.label.setWidth(loadFocusBackground().getWidth());
        }
        // The item takes the taller of icon and label, but a focus background's height overrides
        // it; with an icon 20 high, a label 12 high and no background, the label moves down (20 -
        // 12) / 2 = 4 pixels and the item stays 20 high.
        if (this.label.contentHeight > i3) {
            if (loadFocusBackground() == null) {
                i3 = this.label.contentHeight;
            } else {
                i3 = loadFocusBackground().getHeight();
            }
            this.label.setHeight(i3);
        } else {
            this.label.setY(this.posY + ((i3 - this.label.contentHeight) / 2));
            if (loadFocusBackground() == null) {
                this.label.setHeight(this.label.contentHeight);
            } else {
                this.label.setHeight(loadFocusBackground().getHeight());
                i3 = loadFocusBackground().getHeight();
            }
        }
        setContentHeight(i3);
        this.label.setFontStyle(this.parent.fontStyle);
        // An icon shorter than the final height is centred vertically.
        if (this.icon != null && this.icon.getHeight2() < i3) {
            this.icon.setY(this.posY + ((i3 - this.icon.getHeight2()) / 2));
        }
        this.label.initialDelay = this.focusDelay;
        this.label.stopAfter = this.focusDuration;
        this.label.period = this.blurDuration;
    }

    public final void setY(int i) {
        // Children move by the item's delta, so moving from y 10 to 30 shifts the icon and label
        // down by 20.
        int i2 = i - this.posY;
        if (this.icon != null) {
            this.icon.setY(this.icon.posY + i2);
        }
        if (this.label != null) {
            this.label.setY(this.label.posY + i2);
        }
        super.setY(i);
    }

    public final boolean isVisible() {
        if (this.parent == null) {
            return super.isVisible();
        }
        // Visible when the item overlaps the parent's top edge, lies inside it, or overlaps its bottom edge
        if (super.isVisible()
                && ((this.posY < this.parent.posY && getHeight2() + this.posY > this.parent.posY)
                || (this.posY >= this.parent.posY && getHeight2() + this.posY <= this.parent.posY + this.parent.getHeight2())
                || (this.posY < this.parent.posY + this.parent.getHeight2() && getHeight2() + this.posY > this.parent.posY + this.parent.getHeight2()))) {
            return true;
        }
        return false;
    }

    public static final Image loadFocusBackground() {
        if (focusBackground == null) {
            focusBackground = ResourceManager.getInstance().getImage("bg_menu_item_focus.png", Dispatcher.getInstance().width);
        }
        return focusBackground;
    }

    public final boolean isReady() {
        // Always returns true once the focused look is applied.
        this.focused = true;
        this.label.setLooping(true);
        this.savedIndex = this.background;
        this.savedY = this.color;
        if (focusBackground != null) {
            this.label.setImage(focusBackground);
        }
        this.label.setColor(this.anchor);
        if (this.icon != null) {
            this.icon.setImage(this.normalImage);
        }
        return true;
    }

    /**
     * Stops the label scroll and restores the saved background and colour before clearing the
     * label image.
     */
    public final void refresh() {
        this.label.stop();
        this.label.setLooping(false);
        this.background = this.savedIndex;
        this.label.background = this.savedIndex;
        this.label.setColor(this.savedY);
        this.focused = false;
        if (this.icon != null) {
            this.icon.setImage(this.focusImage);
        }
        if (this.label.image != null) {
            this.label.setImage((Image) null);
        }
    }

    public final void paint(Graphics graphics) {
        // The focus background is re-applied on every paint while the item is focused.
        if (this.focused && focusBackground != null) {
            this.label.setImage(focusBackground);
        }
        super.paint(graphics);
    }

    public final boolean handleEvent(Event event) {
        KeyEvent keyEvent;
        // Only a focused item reacts, and only to a key event of type 1 whose code is in keys; the
        // event is then consumed so no other component handles it.
        if (this.focused && (event instanceof KeyEvent) && (keyEvent = (KeyEvent) event).type == 1 && MediaUtil.contains(this.keys, keyEvent.keyCode)) {
            this.handler.onResult(this, this.action);
            event.consume();
        }
        return event.consumed;
    }

    public final int getSize() {
        return this.index;
    }

    public final int[] getValues() {
        return this.keys;
    }

    public final void setValues(int[] iArr) {
        this.keys = iArr;
    }

    public final void setColor(int i) {
        super.setColor(i);
        this.label.setColor(i);
    }

    public final byte readByte() {
        return 1;
    }

    /**
     * Pushes padding and timing onto the label and sets its text again.
     */
    public final void syncLayout() {
        this.label.padLeft = this.padLeft;
        this.label.padRight = this.padRight;
        this.label.padTop = this.padTop;
        this.label.padBottom = this.padBottom;
        this.label.setText(this.label.text);
        this.label.initialDelay = this.focusDelay;
        this.label.period = this.blurDuration;
        this.label.stopAfter = this.focusDuration;
    }
}

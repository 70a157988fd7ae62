/*
 * A row widget that lays an optional icon to the left of a scrolling text label and switches both
 * between a normal look and a pressed look. press() saves the current background, applies focusKey
 * as the background of the button and its label, starts the label scrolling and shows the pressed
 * image. release() stops the scrolling and restores the saved background and the normal image.
 * While the button is pressed, paint reapplies the pressed colors, and handleEvent forwards
 * matching key presses to the listener together with the ordinal. layout and syncState copy
 * pressDuration, colorIndex and releaseDelay into the label's timing fields.
 */
package app.de;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionButton extends Container
    implements Activatable, Layoutable, KeyBinding
{

    public ScrollingText  label;
    private ImagePanel    icon;
    /**
     * Both images start as the constructor's image; only the second constructor can make
     * pressedImage differ.
     */
    private Image         pressedImage;
    private Image         normalImage;
    private int           actionId;
    private int           ordinal;
    private ActionListener listener;
    /**
     * Set by press and cleared by release; it gates both the key handling and the color reapply in
     * paint.
     */
    private boolean       pressed        = false;
    /**
     * Background value applied while pressed; it stays -1 until the field is set.
     */
    public int            focusKey       = -1;
    /**
     * Holds the background saved by press so that release can put it back.
     */
    private int           savedFocusKey  = -1;
    /**
     * Scroll position given to the label on press and on each paint while pressed.
     */
    private int           restoreFocusKey = -1;
    /**
     * Scroll position given to the label on release.
     */
    public int            releaseKey     = -1;
    /**
     * Key codes that reach the listener while the button is pressed; a null array matches no key.
     */
    public int[]          keyCodes;
    /**
     * layout and syncState copy this into the label's initialDelay, colorIndex into loopCount, and
     * releaseDelay into scrollPeriod.
     */
    public long           pressDuration  = 400L;
    public int            colorIndex     = -1;
    public long           releaseDelay   = 500L;
    public boolean        enabled        = true;

    /**
     * Adds the icon child before the label; with a null image there is no icon, and at layout the
     * label gets the full width.
     */
    public ActionButton(Image image, String text, ActionListener listener, int actionId, int ordinal)
    {
        if (image != null)
        {
            this.icon = new ImagePanel(image);
            this.add(this.icon);
            this.pressedImage = this.normalImage = image;
        }

        this.label = new ScrollingText(null, text);
        this.add(this.label);
        this.listener = listener;
        this.actionId = actionId;
        this.ordinal = ordinal;
    }

    /**
     * A null pressedImage keeps the normal image for both states.
     */
    public ActionButton(Image image, Image pressedImage, String text, ActionListener listener, int actionId,
        int ordinal, boolean enabled)
    {
        this(image, text, listener, actionId, ordinal);

        if (pressedImage != null)
        {
            this.pressedImage = pressedImage;
        }

        this.enabled = enabled;
    }

    /**
     * Places the icon at the top-left at its preferred size and the label to its right over the
     * remaining width, then makes the row as tall as the taller child and centers the shorter one.
     * For example, a 20-pixel icon beside a 12-pixel label puts the label 4 pixels down. It reads
     * parent.fontStyle, so a parent must be set first.
     */
    public final void layout()
    {
        int height = 0;
        int extra = 0;
        int iconWidth = 0;

        if (this.icon != null)
        {
            this.icon.setX(this.x);
            this.icon.setY(this.y);
            iconWidth = this.icon.preferredWidth;
            height = this.icon.preferredHeight;
            this.icon.setHeight(height);
            this.icon.setWidth(iconWidth);
        }

        this.label.setX(this.x + iconWidth);
        this.label.setY(this.y);
        this.label.setWidth(this.width - iconWidth);

        // Only a strictly taller label sets the row height; an equal height takes the else branch
        // with a zero offset.
        if (this.label.preferredHeight > height)
        {
            height = this.label.preferredHeight;
            this.label.setHeight(height);
        }
        else
        {
            // center the label vertically beside the taller icon
            this.label.setY(this.y + (height - this.label.preferredHeight) / 2);
            this.label.setHeight(this.label.preferredHeight);
        }

        this.setPreferredHeight(height);
        this.label.setFontStyle(this.parent.fontStyle);

        // Centering runs after the height is final, so a 30-pixel row with a 20-pixel icon moves
        // the icon down 5.
        if (this.icon != null && this.icon.getHeight2() < height)
        {
            this.icon.setY(this.y + (height - this.icon.getHeight2()) / 2);
        }

        this.label.initialDelay = this.pressDuration;
        this.label.loopCount = this.colorIndex;
        this.label.scrollPeriod = this.releaseDelay;
    }

    /**
     * The delta is taken against the old y before super.setY changes it, so each child moves with
     * the button; moving from 10 to 25 shifts each child by 15.
     */
    public final void setY(int top)
    {
        int delta = top - this.y;

        if (this.icon != null)
        {
            this.icon.setY(this.icon.y + delta);
        }

        if (this.label != null)
        {
            this.label.setY(this.label.y + delta);
        }

        super.setY(top);
    }

    public final boolean isVisible()
    {
        if (this.parent == null)
        {
            return super.isVisible();
        }
        else
        {
            // visible when overlapping the parent's top edge, lying inside it, or overlapping its bottom edge
            return super.isVisible()
                   && ((this.y < this.parent.y && this.y + this.getHeight2() > this.parent.y)
                       || (this.y >= this.parent.y
                           && this.y + this.getHeight2() <= this.parent.y + this.parent.getHeight2())
                       || (this.y < this.parent.y + this.parent.getHeight2()
                           && this.y + this.getHeight2() > this.parent.y + this.parent.getHeight2()));
        }
    }

    /**
     * Must alternate with release, because each press overwrites the saved background with the
     * current one. Always returns true.
     */
    public final boolean press()
    {
        this.pressed = true;
        this.label.setScrolling(true);
        this.savedFocusKey = this.backgroundColor;
        this.backgroundColor = this.focusKey;
        this.label.backgroundColor = this.focusKey;
        this.label.setScrollPosition(this.restoreFocusKey);

        if (this.icon != null)
        {
            this.icon.setImage(this.pressedImage);
        }

        return true;
    }

    public final void release()
    {
        this.label.stopScrolling();
        this.label.setScrolling(false);
        this.backgroundColor = this.savedFocusKey;
        this.label.backgroundColor = this.savedFocusKey;
        this.label.setScrollPosition(this.releaseKey);
        this.pressed = false;

        if (this.icon != null)
        {
            this.icon.setImage(this.normalImage);
        }
    }

    /**
     * While pressed, the pressed background and scroll position are written again before drawing,
     * overriding whatever values they held.
     */
    public final void paint(Graphics graphics)
    {
        if (this.pressed)
        {
            this.label.backgroundColor =
                this.backgroundColor =
                    this.focusKey;
            this.label.setScrollPosition(this.restoreFocusKey);
        }

        super.paint(graphics);
    }

    /**
     * Only a KeyPress that arrives while the button is pressed, has modifiers equal to 1 and has a
     * key code listed in keyCodes reaches the listener, and only then is the event marked done.
     * The return value is the event's done flag, which may already be true.
     */
    public final boolean handleEvent(InputEvent event)
    {
        if (this.pressed && event instanceof KeyPress)
        {
            KeyPress keyPress = (KeyPress)event;

            if (keyPress.modifiers == 1
                    && ArrayUtil.contains(this.keyCodes, keyPress.keyCode))
            {
                this.listener.handleKey(this, this.ordinal);
                event.markDone();
            }
        }

        return event.done;
    }

    /**
     * Returns actionId as it was passed to the constructor.
     */
    public final int getWidth()
    {
        return this.actionId;
    }

    public final int[] getKeyCodes()
    {
        return this.keyCodes;
    }

    public final void setKeyCodes(int[] keyCodes)
    {
        this.keyCodes = keyCodes;
    }

    /**
     * Applies the same position to the container and to its label.
     */
    public final void setScrollPosition(int position)
    {
        super.setScrollPosition(position);
        this.label.setScrollPosition(position);
    }

    public final byte getAlignment()
    {
        return 1;
    }

    /**
     * Pushes the button's margins and timing fields onto the label and passes the label's current
     * text back through setText.
     */
    public final void syncState()
    {
        this.label.marginLeft   = this.marginLeft;
        this.label.marginTop    = this.marginTop;
        this.label.marginRight  = this.marginRight;
        this.label.marginBottom = this.marginBottom;
        this.label.setText(this.label.text);
        this.label.initialDelay = this.pressDuration;
        this.label.scrollPeriod = this.releaseDelay;
        this.label.loopCount    = this.colorIndex;
    }
}

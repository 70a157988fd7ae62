/*
 * Lays out a vertical list of ActionButton children, copying its own styling, margins and timing
 * fields onto each one, and tracks the window of visible rows between firstVisible and
 * lastVisible. Selection moves through selectNext, selectPrevious or selectIndex. These release
 * the old button, press the new one, step past disabled entries in the current direction and
 * update the optional ProgressBar gauge. paint draws either downward from firstVisible or upward
 * from lastVisible, chosen by scrollForward, which updateWindow sets after each selection change.
 * layout must run before paint so the buttons have positions and sizes.
 */
package app.de;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A container that arranges {@link ActionButton} children in a vertical
 * scrolling list, tracking the selected entry and showing an optional
 * scroll-position gauge.
 */
public final class ItemList extends Container implements KeyBinding {
    /**
     * When true, paint stacks buttons downward from firstVisible; when false, it stacks them
     * upward from lastVisible.
     */
    private boolean scrollForward;
    /**
     * -1 means nothing is selected; layout clamps larger values to the last index.
     */
    public int selectedIndex = -1;
    public int focusRow = -1;
    private int firstVisible;
    private int lastVisible;
    public int anchorIndex = -1;
    public int[] widths;
    public Selector selector;
    /**
     * Copied to each button's pressDuration during layout.
     */
    public long scrollDelay = 400;
    /**
     * Copied to each button's colorIndex during layout.
     */
    public int focusIndex = -1;
    public long pauseDelay = 500;
    /**
     * Either "next" or "prev"; selectIndex reads it to step past disabled entries in the direction
     * the selection was moving.
     */
    private String direction = "next";
    private ProgressBar gauge;
    /**
     * Set by showGauge and then by layout, depending on whether the content overflows. It gates
     * gauge painting, gauge value updates and the narrowing of buttons by scrollOffset.
     */
    private boolean gaugeActive = false;
    /**
     * Width in pixels of the strip at the right edge that the gauge occupies.
     */
    public int scrollOffset = 0;
    /**
     * The gauge is sized and placed once per reset; reset() clears this flag.
     */
    private boolean gaugeInited = false;
    public Image background;
    /**
     * When set, moving past either end jumps to the other end.
     */
    public boolean wrapAround = false;

/**
 * Creates an empty instance with a null name.
 */
    public ItemList() {
        this(null);
    }

/**
 * Creates an empty instance with the given name.
 */
    public ItemList(String name) {
        super(name);
    }


/**
 * Creates the scroll-position gauge at the right edge when {@code show} is
 * true and no gauge exists yet.
 */
    public final void showGauge(boolean show, byte style) {
        // At most one gauge is created, and a later call with show false leaves an existing gauge
        // in place.
        if (gauge != null || !show)
            return;
        System.out.println("ProgressBar set !!!!!!!!!!!!!!!!!!");
        gaugeActive = true;
        gauge = new ProgressBar("", true, style);
    }

/**
 * Adds the given widget to the end of the list.
 */
    public final void add(Widget it) {
        super.add(it);
    }

/**
 * Lays out the item buttons vertically, distributing remaining height evenly
 * and seeding the gauge on first layout.
 */
    public final void layout() {
        Object o;
        if (size() == 0)
            return;
        if (size() <= selectedIndex)
            selectedIndex = size() - 1;

        Enumeration itr = getChildren();
        int newHeight = 0;
        int count = 0;
        firstVisible = 0;
        lastVisible = 0;
        int diff = 0;
        int remainder = 0;

        // derive height
        while (itr.hasMoreElements()) {
            ActionButton btn = (ActionButton) itr.nextElement();
            newHeight += btn.getHeight2();
            count++;
        }

        // The gauge turns off when content is shorter than the list and on when it is taller;
        // equal heights keep the previous state.
        if (newHeight < getHeight2() && gauge != null)
            gaugeActive = false;
        else if (newHeight > getHeight2() && gauge != null)
            gaugeActive = true;

        // case 1: scrolling case
        if (getHeight2() > 0 && newHeight > getHeight2())
            diff = newHeight % getHeight2();
        else if (newHeight < getHeight2())
            diff = count * 2;

        // Example: three 90 px buttons in a 100 px list give newHeight 270, diff 270 % 100 = 70
        // and remainder 70 % 3 = 1, so the first button below gets one extra pixel. When content
        // is shorter, diff is count * 2 and remainder comes out 0.
        if (count > 0) {
            remainder = diff % count;
        }

        // The second pass enumerates the children again and places each one directly below the
        // previous, starting at this.y.
        itr = getChildren();
        newHeight = 0;
        count = 0;

        while (itr.hasMoreElements()) {
            // The first pass casts directly, whereas this pass reports a non-ActionButton child
            // with a RuntimeException naming it.
            if (!((o = itr.nextElement()) instanceof ActionButton))
                throw new RuntimeException("Invalid object " + o);

            ActionButton item = (ActionButton) o;
            // register visual properties
            item.backgroundColor = backgroundColor;
            item.setScrollPosition(scrollPosition);
            item.setFontStyle(this.fontStyle);
            item.keyCodes = widths;

            // focus control
            item.focusKey = focusRow;

            item.setX(this.x);
            item.setY(newHeight + this.y);
            item.marginLeft = this.marginLeft;
            item.marginTop = marginTop;
            item.marginRight = this.marginRight;
            item.marginBottom = this.marginBottom;
            item.syncState();
            item.releaseKey = scrollPosition;
            item.colorIndex = focusIndex;
            item.pressDuration = scrollDelay;
            item.releaseDelay = pauseDelay;

            // While the gauge is on, buttons are narrowed by scrollOffset so they end where the
            // gauge strip begins.
            if (gaugeActive) {
                item.setWidth(width - scrollOffset);
            } else {
                item.setWidth(width);
            }
            item.layout();

            int height = 0;
            height = item.preferredHeight;

            // The remainder is spent one pixel per button from the top until it reaches zero.
            if (remainder > 0) {
                height += 1;
                remainder--;
            }

            item.setHeight(height);
            newHeight += item.getHeight2();

            // lastVisible ends up as the index of the last button whose whole height fits above
            // the list's bottom edge.
            if (item.y <= this.y + getHeight2()) {
                if (item.y + item.preferredHeight <= this.y + getHeight2())
                    lastVisible = count;
                else
                    System.out.println("Greater!");
            }

            count++;

            // The gauge goes on the right-hand strip of width scrollOffset and spans the full list
            // height.
            if (!gaugeInited && gaugeActive) {
                System.out.println("ProgressBar inited");
                gauge.backgroundColor = this.scrollPosition;
                gauge.setScrollPosition(focusRow);
                gauge.setFontStyle(fontStyle);
                gauge.setX(x + width - scrollOffset);
                gauge.setY(y);
                gauge.setWidth(scrollOffset);
                ((Widget) gauge).visible = true;
                gauge.setHeight(getHeight2());
                gauge.setImage2(background);
                gaugeInited = true;
            }
        }
    }

    /**
     * Extends the visible window to include selectedIndex. A selection at or above firstVisible
     * becomes the new top and painting runs downward; one past lastVisible becomes the new bottom
     * and painting runs upward.
     */
    private void updateWindow() {
        if (selectedIndex <= firstVisible) {
            firstVisible = selectedIndex;
            scrollForward = true;
        } else if (selectedIndex > lastVisible) {
            lastVisible = selectedIndex;
            scrollForward = false;
        }
    }

    /**
     * Records the direction and moves down one entry. At the last entry it wraps to 0 only when
     * wrapAround is set; otherwise nothing changes.
     */
    public final void selectNext() {
        direction = "next";
        if (selectedIndex < size() - 1)
            selectIndex(selectedIndex + 1);
        else if (wrapAround)
            selectIndex(0);
    }

    /**
     * Releases the button at index and refreshes the window; null or non-Activatable items are
     * left alone.
     */
    private void deselectItem(int index) {
        ActionButton item = (ActionButton) getItem(index);

        if (item != null && item instanceof Activatable) {
            ((Activatable) item).release();
            updateWindow();
            repaint();
        }
    }

    /**
     * Moves up one entry, wrapping to the last entry only when wrapAround is set.
     */
    public final void selectPrevious() {
        direction = "prev";
        if (selectedIndex > 0)
            selectIndex(selectedIndex - 1);
        else if (wrapAround)
            selectIndex(size() - 1);
    }

    public final void selectIndex(int index) {
        // Indices outside 0..size()-1 return without changing the selection.
        if (index <= -1 || index >= size()) return;

        Widget oldItem = (ActionButton) getItem(selectedIndex);
        ActionButton newItem = (ActionButton) getItem(index);

        // Selecting the second entry resets the window to the top and switches to top-down
        // painting.
        if (index == 1) {
            scrollForward = true;
            firstVisible = 0;
        }

        // For a disabled target, selectedIndex is moved onto that entry and selectNext or
        // selectPrevious is retried from there. Example: selected 2, direction next, entry 3
        // disabled: selectedIndex becomes 3 and selectNext calls selectIndex(4).
        if (!newItem.enabled) {
            deselectItem(selectedIndex);
            if (direction.equals("next")) {
                if ((selectedIndex + 1) < size() && selectedIndex != -1)
                    selectedIndex += 1;
                else
                    selectedIndex = 0;
                selectNext();
            } else {
                if (selectedIndex == 0)
                    selectedIndex = size() - 1;
                else
                    selectedIndex -= 1;
                selectPrevious();
            }
            return;
        }

        // oldItem was fetched before this assignment so it can still be released below.
        selectedIndex = index;

        // disengage old selection
        if (oldItem instanceof Activatable)
            ((Activatable) oldItem).release();

        // engage new selected item
        if (newItem instanceof Activatable)
            newItem.press();

        updateWindow();
        repaint();
        if (gaugeActive) {
            // Scales the index to 0..maxValue. With maxValue 100 and 4 entries, index 1 gives 100
            // / 3 = 33 by integer division. The last index is set to maxValue directly, and a
            // single entry gives 0.
            if (size() > 1) {
                if (index == size() - 1)
                    gauge.setValue(gauge.maxValue);
                else
                    gauge.setValue(index * gauge.maxValue / (size() - 1));
            } else
                gauge.setValue(0);

            gauge.repaint();
        }
        return;
    }

/**
 * Paints the background, gauge and all visible item buttons on the widget
 * graphics context.
 */
    public final void paint(Graphics g) {
        if (!this.isVisible())
            return;

        g.setFont(getFont());
        drawContent(g);

        // For an empty list only the content is drawn, and scrollForward is reset so the next
        // paint starts top-down.
        if (size() == 0) {
            scrollForward = true;
            return;
        }

        if (gaugeActive && gauge.isVisible())
            gauge.paint(g);
        drawBackground(g);

        int displayY = 0;
        int index = 0;
        // Each button is placed directly below the previous one, starting at firstVisible. An
        // invisible button ends the pass and pulls lastVisible back by one, and the loop also
        // stops when getItem returns null or a non-ActionButton.
        if (scrollForward) {
            index = firstVisible;

            for (Widget item; ((item = getItem(index)) != null && item instanceof ActionButton); index++) {
                item.setY(y + displayY);

                if (!item.isVisible()) {
                    lastVisible -= 1;
                    break;
                }

                if (isInView(g, item)) {
                    item.paint(g);
                    if (item.y <= y + getHeight2())
                        lastVisible = index;
                    displayY += item.getHeight2();
                }
            }
        } else {
            // Starts at lastVisible against the bottom edge, places each button above the previous
            // one and moves firstVisible to the topmost painted index.
            index = lastVisible;
            displayY = y + getHeight2();

            for (Widget item; (index >= 0 && (item = getItem(index)) != null && item instanceof ActionButton); index--) {
                item.setY(displayY - item.getHeight2());

                if (!item.isVisible())
                    break;

                if (isInView(g, item)) {
                    item.paint(g);
                    firstVisible = index;
                    displayY -= item.getHeight2();
                }
            }
        }

        drawForeground(g);
    }

/**
 * Releases the selected entry and leaves the list with none selected.
 */
    public final void deselectAll() {
        deselectItem(selectedIndex);
        selectedIndex = -1;
    }

/**
 * Sets the array handed to each item button during layout.
 */
    public final void setKeyCodes(int[] widths2) {
        widths = widths2;
    }

    public final int[] getKeyCodes() {
        return widths;
    }

    /**
     * Clears the selection, returns to top-down painting and the next direction, and clears
     * gaugeInited so the next layout places the gauge again.
     */
    public final void reset() {
        scrollForward = true;
        selectedIndex = -1;
        super.reset();
        direction = "next";
        gaugeInited = false;
    }

/**
 * Sets the width reserved for the gauge and adds it to the left margin.
 */
    public final void scrollBy(int offset) {
        // scrollOffset is replaced, while marginLeft grows by offset on every call.
        scrollOffset = offset;
        marginLeft += offset;
    }
/**
 * Sets the pause delay handed to each item button during layout.
 */
    public final void setPauseDelay(int newDelay) {
        pauseDelay = newDelay;
    }
}

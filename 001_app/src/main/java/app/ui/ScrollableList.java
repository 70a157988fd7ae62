/*
 * Vertical list of MenuItem children with one selected item, optional circular navigation and an
 * optional scrollbar. layout positions and styles the children and decides whether the scrollbar
 * is needed. selectItem, next and prev move the selection and, through updateBounds, stretch the
 * visible window minIndex..maxIndex. paint then draws that window top-down from minIndex or
 * bottom-up from maxIndex and corrects the bounds it could not fit. Because the bounds, the
 * reversed flag and the direction are shared, a selection change shows only at the next paint.
 */
package app.ui;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableList extends Container implements IntListSink {
    /**
     * True draws the window downwards from minIndex; false anchors maxIndex to the bottom edge and
     * draws upwards.
     */
    private boolean reversed;
    public int selectedIndex = -1;
    public int previousIndex = -1;
    private int minIndex;
    private int maxIndex;
    public int highlightIndex = -1;
    /**
     * pageSize and topIndex are handed to the scrollbar as its color and background the first time
     * it is configured.
     */
    public int pageSize = -1;
    public int topIndex = -1;
    public int[] data;
    /**
     * nextDelay, offset and slideDelay reach each item as focusDelay, focusDuration and
     * blurDuration, but only at the next layout.
     */
    public long nextDelay = 400;
    public int offset = -1;
    public long slideDelay = 500;
    /**
     * Set by next and prev; selectItem reads it to decide which way to skip an unselectable item.
     */
    private String direction = "next";
    private ProgressBar scrollbar;
    /**
     * Whether the scrollbar is shown and item width is reduced by scrollOffset. enableScrollbar
     * sets it, and layout revises it from the content height.
     */
    private boolean wrapped = false;
    public int scrollOffset = 0;
    private boolean laidOut = false;
    public Image icon;
    /**
     * When set, next from the last item goes to the first, and prev from the first goes to the
     * last.
     */
    public boolean circular = false;

    public ScrollableList() {
        this((String) null);
    }

    public ScrollableList(String str) {
        super(str);
    }

    /**
     * The scrollbar is created only once, and a later call with false does not remove it.
     */
    public final void enableScrollbar(boolean z, byte b) {
        if (this.scrollbar == null && z) {
            this.wrapped = true;
            this.scrollbar = new ProgressBar("", true, b);
        }
    }

    public final void addChild(Widget widget) {
        super.addChild(widget);
    }

    public final void layout() {
        if (getChildCount() != 0) {
            // A selection beyond the last child is pulled back to the last one; for example, index
            // 9 with 5 children becomes 4.
            if (getChildCount() <= this.selectedIndex) {
                this.selectedIndex = getChildCount() - 1;
            }
            Enumeration children = getChildren();
            int i = 0;
            int i2 = 0;
            this.minIndex = 0;
            this.maxIndex = 0;
            int i3 = 0;
            int i4 = 0;
            Enumeration children2 = getChildren();
            int i5 = 0;
            int i6 = 0;
            // Sums the item heights as they stand before this pass resizes them.
            while (children2.hasMoreElements()) {
                i5 += ((MenuItem) children2.nextElement()).getHeight2();
                i6++;
            }
            int i7 = 0;
            // Content exactly as tall as the list leaves wrapped unchanged.
            if (i5 < getHeight2() && this.scrollbar != null) {
                this.wrapped = false;
            } else if (i5 > getHeight2() && this.scrollbar != null) {
                this.wrapped = true;
            }
            // Spare pixels that are handed out one by one to the first items
            if (getHeight2() <= 0 || i5 <= getHeight2()) {
                if (i5 < getHeight2()) {
                    i7 = i6 * 2;
                }
            } else {
                i7 = i5 % getHeight2();
            }
            // Only overflowing content yields extra pixels: for shorter content i7 is twice the
            // count, so i7 % count is 0. With 7 items of 20 px in a 100 px list, i5 is 140, i7 is
            // 40 and i4 is 5, so the first five items become 21 px high.
            if (i6 > 0) {
                i4 = i7 % i6;
            }
            while (children.hasMoreElements()) {
                Object nextElement = children.nextElement();
                if (nextElement instanceof MenuItem) {
                    MenuItem menuItem = (MenuItem) nextElement;
                    menuItem.background = this.background;
                    menuItem.setColor(this.color);
                    menuItem.setFontStyle(this.fontStyle);
                    menuItem.keys = this.data;
                    menuItem.anchor = this.highlightIndex;
                    menuItem.setX(super.posX);
                    menuItem.setY(i2 + super.posY);
                    menuItem.padLeft = this.padLeft;
                    menuItem.padRight = this.padRight;
                    menuItem.padTop = this.padTop;
                    menuItem.padBottom = this.padBottom;
                    menuItem.syncLayout();
                    menuItem.focusDuration = this.offset;
                    menuItem.focusDelay = this.nextDelay;
                    menuItem.blurDuration = this.slideDelay;
                    // When wrapped, items leave a strip of scrollOffset pixels on the right for
                    // the scrollbar.
                    if (this.wrapped) {
                        menuItem.setWidth(super.width - this.scrollOffset);
                    } else {
                        menuItem.setWidth(super.width);
                    }
                    menuItem.layout();
                    int i8 = menuItem.contentHeight;
                    if (i4 > 0) {
                        i8++;
                        i4--;
                    }
                    menuItem.setHeight(i8);
                    int height2 = i2 + menuItem.getHeight2();
                    i2 = height2;
                    // maxIndex ends as the last item whose top and bottom both fall inside the
                    // list, measured with the item's content height.
                    if (menuItem.posY <= super.posY + getHeight2() && menuItem.posY + menuItem.contentHeight <= super.posY + getHeight2()) {
                        this.maxIndex = i3;
                    }
                    // Runs once per laidOut reset while wrapped is true. The scrollbar takes the
                    // scrollOffset-wide strip at the right edge, over the full list height.
                    if (!this.laidOut && this.wrapped) {
                        this.scrollbar.background = this.topIndex;
                        this.scrollbar.setColor(this.pageSize);
                        this.scrollbar.setFontStyle(this.fontStyle);
                        this.scrollbar.setX(super.posX + super.width - this.scrollOffset);
                        this.scrollbar.setY(super.posY);
                        this.scrollbar.setWidth(this.scrollOffset);
                        ((Widget) this.scrollbar).enabled = true;
                        this.scrollbar.setHeight(getHeight2());
                        this.scrollbar.setIcon(this.icon);
                        this.laidOut = true;
                    }
                    i3++;
                } else {
                    // Any child that is not a MenuItem aborts layout.
                    throw new RuntimeException(new StringBuffer().append("Invalid object ").append(nextElement).toString());
                }
            }
        }
    }

    /**
     * Stretches the window to include the selection. Selecting at or above minIndex makes that
     * item the new top and switches to top-down painting; selecting below maxIndex makes it the
     * new bottom and switches to bottom-up painting. With window 3..7, selecting 8 sets maxIndex
     * to 8 and reversed to false. A selection inside the window changes nothing.
     */
    private void updateBounds() {
        if (this.selectedIndex <= this.minIndex) {
            this.minIndex = this.selectedIndex;
            this.reversed = true;
        } else if (this.selectedIndex > this.maxIndex) {
            this.maxIndex = this.selectedIndex;
            this.reversed = false;
        }
    }

    /**
     * direction must be recorded before selectItem, which uses it when skipping. At the last item
     * without circular, nothing happens.
     */
    public final void next() {
        this.direction = "next";
        if (this.selectedIndex < getChildCount() - 1) {
            selectItem(this.selectedIndex + 1);
        } else if (this.circular) {
            selectItem(0);
        }
    }

    /**
     * Refreshes the item at i without changing the selection, then re-applies the window bounds
     * and repaints. Nothing happens when no item is found.
     */
    private void releaseItem(int i) {
        MenuItem menuItem = (MenuItem) computeX(i);
        if (menuItem != null && (menuItem instanceof Refreshable2)) {
            ((Refreshable2) menuItem).refresh();
            updateBounds();
            requestRepaint();
        }
    }

    public final void prev() {
        this.direction = "prev";
        if (this.selectedIndex > 0) {
            selectItem(this.selectedIndex - 1);
        } else if (this.circular) {
            selectItem(getChildCount() - 1);
        }
    }

    public final void selectItem(int i) {
        // Indices outside 0..childCount-1 are ignored.
        if (i > -1 && i < getChildCount()) {
            Refreshable2 refreshable2 = (MenuItem) computeX(this.selectedIndex);
            MenuItem menuItem = (MenuItem) computeX(i);
            // Moving to the second item resets the window to start at the first item and switches
            // to top-down painting, so the first item comes back into view.
            if (i == 1) {
                this.reversed = true;
                this.minIndex = 0;
            }
            if (!menuItem.animated) {
                // Target cannot be selected: skip over it in the current direction
                releaseItem(this.selectedIndex);
                // The selection is stepped one place in the stored direction: to 0 after the last
                // item or from -1, and to the last item before 0. next or prev then tries the item
                // after that. With selection 2, direction next and item 3 unselectable,
                // selectedIndex becomes 3 and next tries 4.
                if (this.direction.equals("next")) {
                    if (this.selectedIndex + 1 < getChildCount() && this.selectedIndex != -1) {
                        this.selectedIndex++;
                    } else {
                        this.selectedIndex = 0;
                    }
                    next();
                    return;
                } else if (this.selectedIndex == 0) {
                    this.selectedIndex = getChildCount() - 1;
                    prev();
                    return;
                } else {
                    this.selectedIndex--;
                    prev();
                    return;
                }
            } else {
                this.selectedIndex = i;
                // The previous item is refreshed whenever there was one; the null lookup for index
                // -1 fails the instanceof test.
                if (refreshable2 instanceof Refreshable2) {
                    refreshable2.refresh();
                }
                if (menuItem instanceof Refreshable2) {
                    menuItem.isReady();
                }
                updateBounds();
                requestRepaint();
                // The scrollbar value is proportional to the index: with 11 items and maximum 100,
                // index 5 gives 5*100/10 = 50. The last item sends maximum directly, and a single
                // item sends 0, which also avoids dividing by zero.
                if (this.wrapped) {
                    if (getChildCount() > 1) {
                        if (i == getChildCount() - 1) {
                            this.scrollbar.computeX(this.scrollbar.maximum);
                        } else {
                            this.scrollbar.computeX((i * this.scrollbar.maximum) / (getChildCount() - 1));
                        }
                    } else {
                        this.scrollbar.computeX(0);
                    }
                    this.scrollbar.requestRepaint();
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (isVisible()) {
            graphics.setFont(getFont());
            paintContent(graphics);
            // An empty list resets to top-down painting, so later children are drawn from
            // minIndex.
            if (getChildCount() == 0) {
                this.reversed = true;
                return;
            }
            if (this.wrapped && this.scrollbar.isVisible()) {
                this.scrollbar.paint(graphics);
            }
            saveClip(graphics);
            Widget computeX;
            if (this.reversed) {
                int i = 0;
                // Stacks items downwards from minIndex. The loop stops at the first null or
                // non-MenuItem widget, and an invisible item also ends it after shrinking maxIndex
                // by one.
                for (int i2 = this.minIndex; (computeX = computeX(i2)) != null && (computeX instanceof MenuItem); i2++) {
                    computeX.setY(super.posY + i);
                    if (!computeX.isVisible()) {
                        this.maxIndex--;
                        break;
                    }
                    // Only items for which clipTo returns true are drawn and advance the running
                    // offset.
                    if (clipTo(graphics, computeX)) {
                        computeX.paint(graphics);
                        // maxIndex follows the last item whose top lies inside the list. If that
                        // is the final child and its bottom overflows, the item before it counts
                        // as the last one fully shown.
                        if (computeX.posY <= super.posY + getHeight2()) {
                            this.maxIndex = i2;
                            if (this.maxIndex == getChildCount() - 1 && computeX.posY + computeX.getHeight2() > super.posY + getHeight2()) {
                                this.maxIndex--;
                            }
                        }
                        i += computeX.getHeight2();
                    }
                }
            } else {
                // Bottom-up pass: each item is placed so its bottom meets the running bottom edge,
                // and minIndex becomes the topmost item drawn.
                int height2 = super.posY + getHeight2();
                for (int i3 = this.maxIndex; i3 >= 0; i3--) {
                    computeX = computeX(i3);
                    if (computeX == null || !(computeX instanceof MenuItem)) {
                        break;
                    }
                    computeX.setY(height2 - computeX.getHeight2());
                    if (!computeX.isVisible()) {
                        break;
                    }
                    if (clipTo(graphics, computeX)) {
                        computeX.paint(graphics);
                        this.minIndex = i3;
                        height2 -= computeX.getHeight2();
                    }
                }
            }
            restoreClip(graphics);
        }
    }

    public final void setValues(int[] iArr) {
        // The array reaches the items as their keys only at the next layout.
        this.data = iArr;
    }

    public final int[] getValues() {
        return this.data;
    }

    /**
     * Clearing laidOut makes the next layout reconfigure the scrollbar; the selection returns to
     * none and painting returns to top-down.
     */
    public final void removeAll() {
        this.reversed = true;
        this.selectedIndex = -1;
        super.removeAll();
        this.direction = "next";
        this.laidOut = false;
    }

    /**
     * Stores the scrollbar strip width and adds it to padLeft. Repeated calls keep adding, so two
     * calls with 8 raise padLeft by 16 while scrollOffset stays 8.
     */
    public final void computeY(int i) {
        this.scrollOffset = i;
        this.padLeft += i;
    }

    /**
     * Becomes each item's blurDuration from the next layout onwards.
     */
    public final void setSlideDelay(int i) {
        this.slideDelay = (long) i;
    }
}

package app.de;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * A label that scrolls its text horizontally when it does not fit, for a
 * limited number of loops.
 */
public final class ScrollingText extends Widget implements Runnable {
    public String text;
    private int scrollX = 0;
    private int textWidth;
    private int textHeight;
    public int scrollStep = 5;
    public int repeatCount = -1;
    public long scrollPeriod = 500;
    private Timer scrollTimer;
    private boolean scrolling;
    private boolean painted;
    public long initialDelay = 400;
    public int loopCount = -1;
    private int loopsDone = 0;
    private long startDelay = 400;
    private boolean finishedLoop = false;
    private boolean overflowing = false;
    private boolean pendingReset = false;

/**
 * Creates a non-scrolling label with the given name and text.
 */
    public ScrollingText(String name, String text) {
        this(name, text, false);
        startDelay = initialDelay;
    }

/**
 * Creates a label with the given name, text and optional initial scrolling
 * state.
 */
    public ScrollingText(String name, String text, boolean scrolling) {
        super(name);
        setText(text);
        this.scrolling = scrolling;
        startDelay = initialDelay;
    }

/**
 * Schedules the periodic scroll timer.  Does nothing if the timer is already
 * running.
 */
    public final void startScrolling() {
        if (scrollTimer != null)
            return;

        scrollTimer = new Timer();
        TimerTask task = new TimerTask() {
            private int ticks = 0;
            private final ScrollingText owner = ScrollingText.this;

            public final void run() {
                if (!ScrollingText.isPainted(this.owner) || !this.owner.isVisible())
                    return;

                if (this.ticks > ScrollingText.getRepeatCount(this.owner)) {
                    if (ScrollingText.isPendingReset(this.owner)) {
                        synchronized (this) {
                            try {
                                this.wait(ScrollingText.getStartDelay(this.owner));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }

                            ScrollingText.setScrollX(this.owner, this.owner.marginTop + this.owner.x);
                            ScrollingText.setPainted(this.owner, false);
                            AppState.getInstance().post((Runnable) this.owner);
                            ScrollingText.setScrollX(this.owner, this.owner.marginTop);

                            try {
                                this.wait(ScrollingText.getStartDelay(this.owner));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }

                            ScrollingText.setScrollX(this.owner, this.owner.marginTop);
                            ScrollingText.setPendingReset(this.owner, false);
                        }
                    } else {
                        ScrollingText.setPainted(this.owner, false);
                        AppState.getInstance().post((Runnable) this.owner);
                    }
                } else {
                    this.ticks += 1;
                }
            }
        };

        scrollTimer.scheduleAtFixedRate(task, startDelay, scrollPeriod);
    }

/**
 * Cancels any pending scroll timer.
 */
    public final void stopScrolling() {
        if (scrollTimer == null)
            return;

        scrollTimer.cancel();
        scrollTimer = null;

        if (!pendingReset)
            scrollX = 0;
    }

/**
 * Replaces the displayed text, stopping any scrolling when the text changes.
 */
    public final void setText(String text) {
        if (this.text != null && !this.text.equals(text)) {
            loopsDone = 0;
            finishedLoop = false;
            stopScrolling();
        }

        this.text = (text != null) ? text : "";
        updateSize();
    }

    private void updateSize() {
        textWidth = getFont().stringWidth(text);
        textHeight = getFont().getHeight();
        setPreferredWidth(textWidth);
        setPreferredHeight(textHeight);
        scrollX = 0;

        if (textWidth < this.width - marginTop)
            marginLeft = 0;
    }

/**
 * Sets a new font style and recomputes the preferred size of the widget.
 */
    public final void setFontStyle(int style) {
        super.setFontStyle(style);
        updateSize();
    }

/**
 * Sets the widget width and recomputes the preferred size of the text.
 */
    public final void setWidth(int width) {
        super.setWidth(width);
        updateSize();
    }

    private boolean advanceScroll() {
        boolean ready = false;
        startDelay = initialDelay;

        if (textWidth > (width - marginLeft - marginTop) && loopCount != 0) {
            // determine if a new loop count reached
            int visible;

            if ((visible = (textWidth + scrollX)) <= (width - marginLeft - marginTop)) {
                // end of the text is in view: one loop done
                loopsDone += 1;
                overflowing = false;
                finishedLoop = loopsDone == loopCount;
                ready = true;
            } else {
                overflowing = true;
            }
        } else {
            overflowing = false;
        }

        return ready;
    }

/**
 * Paints the background followed by the text, starting or stopping the
 * scroll timer when {@code scrolling} is enabled.
 */
    public final void paint(Graphics g) {
        if (!isVisible())
            return;

        super.paint(g);

        if (scrolling) {
            if (advanceScroll()) {
                pendingReset = true;
                startScrolling();
            } else if (overflowing) {
                startScrolling();
            } else {
                stopScrolling();
            }

            if (finishedLoop && !pendingReset) {
                // all loops done, stop the timer
                stopScrolling();
                scrollTimer = null;
            }
        }

        if (!scrolling)
            scrollX = 0;

        g.setColor(scrollPosition);
        int x = this.x + marginTop;
        int y = this.y + marginRight;
        y += (getHeight2() - textHeight) / 2;
        g.drawString(text, x + scrollX, y, Graphics.LEFT | Graphics.TOP);
        painted = true;
    }

/**
 * Moves the text one step to the left, wrapping around, and repaints while
 * the scroll timer is running.
 */
    public final void run() {
        if (scrollX - scrollStep + textWidth < 0)
            scrollX = width - marginLeft - marginTop;

        scrollX -= scrollStep;

        if (scrollTimer != null && isVisible())
            repaint();
    }

/**
 * Enables or disables scrolling and resets the loop count.
 */
    public final void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        startDelay = initialDelay;
        finishedLoop = false;
        loopsDone = 0;
    }

    public static final boolean isPainted(ScrollingText label) {
        return label.painted;
    }

    public static final int getRepeatCount(ScrollingText label) {
        return label.repeatCount;
    }

    public static final boolean isPendingReset(ScrollingText label) {
        return label.pendingReset;
    }

    public static final long getStartDelay(ScrollingText label) {
        return label.startDelay;
    }

    public static final int setScrollX(ScrollingText label, int scrollX) {
        return label.scrollX = scrollX;
    }

    public static final boolean setPainted(ScrollingText label, boolean painted) {
        return label.painted = painted;
    }

    public static final boolean setPendingReset(ScrollingText label, boolean pendingReset) {
        return label.pendingReset = pendingReset;
    }
}

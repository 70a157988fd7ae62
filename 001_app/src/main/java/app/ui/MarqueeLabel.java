/*
 * Label that draws one line of text and, when looping, scrolls it leftwards while it is wider than
 * its inner area. paint decides through advanceScroll whether to start or stop the timer, then
 * draws the text at scrollX and marks the label active. Each timer tick checks active and
 * visibility and hands the label to the Dispatcher, then clears active, so ticks only post again
 * after a new paint. run moves scrollX by scrollStep and wraps the text around. The static
 * accessors let the timer task read and write the label's private state.
 */
package app.ui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class MarqueeLabel extends Widget implements Runnable {

    public String text;
    private int scrollX = 0;
    private int textWidth;
    private int textHeight;
    public int scrollStep = 5;
    /**
     * Ticks the timer lets pass before it starts posting; -1 makes the first tick post.
     */
    public int repeatCount = -1;
    public long period = 500;
    private Timer timer;
    private boolean looping;
    private boolean active;
    public long initialDelay = 400;
    /**
     * Number of full scroll cycles before finished is set; 0 disables scrolling, and a negative
     * value is never matched by cycles while it counts up.
     */
    public int stopAfter = -1;
    private int cycles = 0;

    private long currentDelay = initialDelay;
    private TimerTask scrollTask;
    private int offset = 0;
    private boolean finished = false;
    private boolean overflows = false;
    private boolean scrolling = false;

    public MarqueeLabel(String name, String text) {
        this(name, text, false);
        currentDelay = initialDelay;
    }

    /**
     * Creates a Label widget.
     */
    public MarqueeLabel(String name, String text, boolean looping) {
        super(name);
        setText(text);
        this.looping = looping;
        currentDelay = initialDelay;
    }

    /**
     * Creates and starts the "scroller" timer.
     */
    public final void start() {
        // Returns early if a timer is already running, so repeated paints do not stack timers.
        if (timer != null) {
            return;
        }

        timer = new Timer();

        scrollTask = new TimerTask() {

            private int count = 0;

            public final void run() {
                // Skips ticks until a paint has set active again, or while the label is hidden.
                if (!isActive(MarqueeLabel.this) || !isVisible()) {
                    return;
                }

                // With repeatCount 2, the ticks with count 0, 1 and 2 only increment count, and
                // the fourth tick enters this branch; count then stays fixed.
                if (count > getRepeatCount(MarqueeLabel.this)) {

                    if (isScrolling(MarqueeLabel.this)) {
                        // wait needs the task's own monitor held; here it serves as a timed pause
                        // of currentDelay milliseconds.
                        synchronized (this) {
                            try {
                                wait(getCurrentDelay(MarqueeLabel.this));
                                setScrollX(MarqueeLabel.this, padRight + posX);
                                setActive(MarqueeLabel.this, false);
                                Dispatcher.getInstance().post(MarqueeLabel.this);
                                setScrollX(MarqueeLabel.this, padRight);
                                wait(getCurrentDelay(MarqueeLabel.this));
                                setScrollX(MarqueeLabel.this, padRight);
                                setScrolling(MarqueeLabel.this, false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        return;
                    } else {
                        // Clearing active before posting means the next post waits for the next
                        // paint.
                        setActive(MarqueeLabel.this, false);
                        Dispatcher.getInstance().post(MarqueeLabel.this);
                        return;
                    }

                }

                count++;
            }
        };
        // The first tick comes after currentDelay, then one every period milliseconds.
        timer.scheduleAtFixedRate(scrollTask, currentDelay, period);
    }

    /**
     * Stops the scrolling timer. Can be re-started.
     */
    public final void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;

            // Keeps the scroll offset while a cycle is finishing, otherwise the text returns to
            // its start.
            if (!scrolling) {
                scrollX = 0;
            }
        }
    }

    /**
     * Sets the text and re-measures the label. A changed text resets the scrolling state.
     */
    public final void setText(String text) {
        // Only a different text resets the cycle counters and the timer; setting the same text
        // keeps the scroll state.
        if (this.text != null && !this.text.equals(text)) {
            cycles = 0;
            finished = false;
            offset = 0;
            stop();
        }
        // Null is stored as an empty string, so measure never sees null.
        this.text = text == null ? "" : text;

        measure();

    }

    private void measure() {
        textWidth = getFont().stringWidth(text);
        textHeight = getFont().getHeight();

        setContentWidth(image == null ? textWidth : image.getWidth());
        setContentHeight(image == null ? textHeight : image.getHeight());
        scrollX = 0;
        // Drops the left padding when the text fits, for example textWidth 80, width 100 and
        // padRight 10.
        if (textWidth < width - padRight) {
            padLeft = 0;
        }

    }

    public final void setFontStyle(int fontStyle) {
        super.setFontStyle(fontStyle);
        measure();
    }

    public final void setWidth(int width) {
        super.setWidth(width);
        measure();
    }

    private boolean advanceScroll() {
        boolean advanced = false;
        currentDelay = initialDelay;
        //calculate the position
        if (textWidth > width - padLeft - padRight && stopAfter != 0) {
            offset = textWidth + scrollX;
            // offset is the text's right edge relative to the inner area; for example width 100,
            // no padding, textWidth 150 and scrollX -60 give 90, which counts as one finished
            // cycle.
            if (offset <= width - padLeft - padRight) {                    //it is scrolled one cycle yet
                cycles++;
                overflows = false;
                // When the count reaches stopAfter, finished stays set and offset keeps its value;
                // otherwise offset restarts from 0.
                if (cycles == stopAfter) {
                    finished = true;
                } else {
                    finished = false;
                    offset = 0;
                }
                advanced = true;

            } else {//needs scrolling. resume
                overflows = true;

            }


        } else { //it does not overflow
            overflows = false;

        }
        return advanced;
    }


    public final void paint(Graphics g) {

        if (!isVisible()) {
            return;
        }


        super.paint(g);

        if (looping) {
            // A finished cycle marks the label as scrolling and keeps the timer running; text that
            // fits stops it.
            if (advanceScroll()) {//advances one cycle and stops it
                scrolling = true;
                start();
            } else if (overflows) { //it has overflow and scrolls
                start();
            } else { //Just paint the text starting from the beginning.
                stop();
            }


            if (finished && !scrolling) {
                stop();
                timer = null;
            }
        }

        // Non-looping labels are always drawn from their start.
        if (!looping) {
            scrollX = 0;
        }


        g.setColor(color);
        // The text is centred vertically: height 30 and textHeight 20 put it 5 pixels below posY
        // plus padTop.
        g.drawString(text,
                posX + padRight + scrollX, posY + padTop + (getHeight2() - textHeight) / 2,
                Graphics.TOP | Graphics.LEFT);
        // Allows the next timer tick to post again.
        active = true;
    }


    public final void run() {

        // wrap around once the text has scrolled out completely
        if ((scrollX - scrollStep + textWidth) < 0) {
            // Wraps once the text is fully off the left edge: textWidth 150, step 5 and scrollX
            // -148 give -3, so scrollX restarts at the inner width and then moves one step.
            scrollX = width - padLeft - padRight;
        }
        scrollX -= scrollStep;
        if (timer != null && isVisible()) {
            // Repaints only while a timer exists and the label is visible.
            requestRepaint();
        }

    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
        currentDelay = initialDelay;
        finished = false;
        cycles = 0;
    }

    public static final boolean isActive(MarqueeLabel object) {
        return object.active;
    }

    public static final int getRepeatCount(MarqueeLabel object) {
        return object.repeatCount;
    }

    public static final boolean isScrolling(MarqueeLabel object) {
        return object.scrolling;
    }

    public static final long getCurrentDelay(MarqueeLabel object) {
        return object.currentDelay;
    }

    public static final int setScrollX(MarqueeLabel object, int scrollX) {
        object.scrollX = scrollX;
        return scrollX;
    }

    public static final boolean setActive(MarqueeLabel object, boolean active) {
        object.active = active;
        return active;
    }

    public static final boolean setScrolling(MarqueeLabel object, boolean scrolling) {
        object.scrolling = scrolling;
        return scrolling;
    }


}

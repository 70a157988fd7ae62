package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {

    /**
     * left-top corner of a widget
     */
    public int posX = 0, posY = 0;
    /**
     * Dimension of the widget
     */
    public int
            width = 0;
    private int height = 0;        //height has private access because many different things can influence that
    // need for measurements in layouts
    public int contentWidth, contentHeight;
    /**
     * Coordinates where to actually start paint
     */
    private int drawX, drawY;

    /**
     * Image painted as the widget's content
     */
    public Image image;

    /**
     * The border may be painted or not
     */
    public boolean
            bordered;
    /**
     * Widgets that are disabled are not visible
     */
    public boolean enabled = true;
    /**
     * What container does it belongs to
     */
    public Container parent;

    public int color = 0x000000, // initially black
            background = 0xFFffFFff, // the color of the area this widget occupies
            lineColor = 0xFFffFFff;//white by default
    public int fontStyle;

    private short
            layoutFlags = ALIGN_TOP | ALIGN_LEFT;
    /**
     * Caching properties
     */
    private short
            layoutCache = 0;//nothing is cached by default

    public String identifier;
    public int padRight, padTop, padLeft, padBottom;

    public Widget() {
        identifier = null;
    }

    public Widget(String identifier) {
        this.identifier = identifier;
    }

    /**
     * By default a widget is visible all the time
     *
     * @return by default - true <p/> widget is visible only if it is enables AND its parent cares (everyone cares about widget if it has no parent)
     */
    public boolean isVisible() {
        return enabled && (parent == null || parent.isVisible());
    }


    public final void setX(int posX) {
        layoutCache = 0;
        this.posX = posX;
    }

    public void setY(int posY) {
        layoutCache = 0;
        this.posY = posY;
    }

    public void setWidth(int width) {

        layoutCache = 0;
        this.width = width;
    }

    public final int getHeight2() {
        return height;
    }

    public void setHeight(int height) {
        layoutCache = 0;
        this.height = height;

    }

    private static final int ALIGN_TOP = 0x01;
    private static final int ALIGN_LEFT = 0x02;
    private static final int ALIGN_RIGHT = 0x04;
    private static final int ALIGN_BOTTOM = 0x08;

    private static final int ALIGN_CENTER = 0x10;

    private static final int STRETCH_HORIZONTALLY = 0x20;
    private static final int STRETCH_VERTICALLY = 0x40;


    private static final int TILED = 0x80;

    private int computeX(int imageWidth) {
        if ((layoutFlags & ALIGN_CENTER) != 0) {
            drawX = posX + imageWidth / 2;
            return Graphics.HCENTER;
        } else {
            if ((layoutFlags & Widget.ALIGN_RIGHT) != 0) {
                drawX = posX + imageWidth;
                return Graphics.RIGHT;
            } else {
                drawX = posX;
                return Graphics.LEFT;
            }

        }
    }

    private int computeY(int imageHeight) {
        if ((layoutFlags & ALIGN_CENTER) != 0) {
            drawY = posY + imageHeight / 2;
            return Graphics.VCENTER;
        } else {
            if ((layoutFlags & Widget.ALIGN_BOTTOM) != 0) {
                drawY = posY + imageHeight;
                return Graphics.BOTTOM;
            } else {
                drawY = posY;
                return Graphics.TOP;
            }

        }
    }

    /**
     * Request to the UI Dispatcher to repaint that widget
     */
    public void requestRepaint() {
        //enqueue only itself for repaint.
        if (isVisible()) {
            Dispatcher.getInstance().enqueue(this);
        }
    }


    public void paint(Graphics g) {
        if (!isVisible()) {
            return;
        }
        g.setFont(getFont());
        paintContent(g);
    }

    public final void paintContent(Graphics g) {
        int h = getHeight2(), w = width;
        if (background != 0xFFffffff) {
            g.setColor(background);
            g.fillRect(posX, posY, w, h);
        }
        if (image != null) {
            if ((layoutFlags & TILED) != 0) {
                int v, u;
                for (v = 0; v < h; v += image.getHeight()) {
                    for (u = 0; u < w; u += image.getWidth()) {
                        g.drawImage(image, posX + u, posY + v, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else if ((layoutFlags & STRETCH_HORIZONTALLY) != 0) {
                int u;

                for (u = 0; u < w; u += image.getWidth()) {
                    g.drawImage(image, posX + u, posY, Graphics.TOP | Graphics.LEFT);
                }
            } else if ((layoutFlags & STRETCH_VERTICALLY) != 0) {
                int v;
                for (v = 0; v < h; v += image.getHeight()) {
                    g.drawImage(image, posX, posY + v, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                if (layoutCache == 0) {

                    if ((layoutFlags & ALIGN_BOTTOM) != 0) {
                        drawY = posY + h;
                        layoutCache |= computeX(w) | Graphics.BOTTOM;
                    } else {
                        if ((layoutFlags & ALIGN_TOP) != 0) {
                            drawY = posY;
                            layoutCache |= computeX(w) | Graphics.TOP;
                        } else {
                            if ((layoutFlags & (ALIGN_TOP | ALIGN_LEFT)) != 0) {
                                drawX = posX;
                                layoutCache |= computeY(h) | Graphics.LEFT;
                            } else {
                                if ((layoutFlags & ALIGN_RIGHT) != 0) {
                                    drawX = posX + w;
                                    layoutCache |= computeY(h) | Graphics.RIGHT;
                                } else {
                                    if ((layoutFlags & ALIGN_CENTER) != 0) {
                                        layoutCache |= Graphics.HCENTER | Graphics.VCENTER;
                                        drawX = posX + w / 2;
                                        drawY = posY + h / 2;
                                    }
                                }
                            }
                        }
                    }
                }
                g.drawImage(image, drawX, drawY, layoutCache);
            }

        }
        if (bordered) {

            g.setColor(0xFF0000);
            g.drawRect(posX, posY, w - 1, h - 1);
        }
    }

    public final void setImage(Image image) {
        this.image = image;
        if (image != null) {
            if (image.getHeight() > contentHeight) {
                contentHeight = image.getHeight();
            }
            if (image.getWidth() > contentWidth) {
                contentWidth = image.getWidth();
            }
        }
    }

    public final void setLayoutFlags(int flags) {
        if (flags <= 0) {
            return;
        }
        if (layoutFlags != flags) {
            layoutCache = 0;
            layoutFlags = (short) flags;
        }
    }


    /**
     * @return true - if the event was handled
     */
    public boolean handleEvent(Event it) {
        //that may not handle anything by default
        return false;
    }

    public final void setContentWidth(int w) {
        this.contentWidth = w;
        dirtyFlags |= DIRTY_FLAG_WIDTH;//until it is not calculated, it's dirty
    }

    public final void setContentHeight(int h) {
        this.contentHeight = h;
        dirtyFlags |= DIRTY_FLAG_HEIGHT;//until it is not calculated, it's dirty
    }

    private static final int DIRTY_FLAG_WIDTH = 1;
    private static final int DIRTY_FLAG_HEIGHT = 2;


    /**
     * Set when the content size changes.
     */
    public int dirtyFlags = 0;//by default clean


    public void setColor(int color) {
        this.color = color;
    }


    public String toString() {
        StringBuffer b = new StringBuffer(this.getClass().toString()).append(" ID=").append(identifier).
                append(' ').
                append(posX).append(':').append(posY).append(':').append(width).append(':').append(height).append(' ').append(isVisible());
        return b.toString();
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public final Font getFont() {
        return Font.getFont(
                fontStyle & 0x0060,
                fontStyle & 0x0007,
                fontStyle & 0x0018
        );
    }

}

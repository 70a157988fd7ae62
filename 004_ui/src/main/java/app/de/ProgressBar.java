/*
 * Draws a value from 0 to maxValue as a horizontal or vertical bar widget. setValue, increment,
 * setWidth, setHeight and setImage2 each call layoutThumb, which turns value, width and
 * getHeight2() into thumb fields that paint later reads. For style 2, and for the thumbX that
 * style 4 checks, those fields are a centre point rather than a rectangle. Style picks the look: 0
 * a fixed-length thumb sliding along the track, 1 and 3 a fill from the start edge, 2 a moving
 * image2, and 4 a bar built from seven images. Writing the public fields directly does not run
 * layoutThumb, and maxValue must not be zero because layoutThumb divides by it.
 */
package app.de;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Widget {

    /**
     * When true the bar runs along getHeight2(); otherwise it runs along width.
     */
    public boolean vertical = false;

    /**
     * Offsets from the widget's x and y; style 2 paints image2 centred on this point.
     */
    private int thumbX;
    private int thumbY;
    private int thumbWidth;
    private int thumbHeight;

    /**
     * Distance the value is mapped onto; style 0 subtracts the thumb length and styles 2 and 4
     * subtract the image2 size, so the thumb stops at the far end.
     */
    private int trackLength;

    public int value = 0;
    public int maxValue = 100;

    // point for the moving image
    private Image image2;

    //start, end, and middle image for progress bar
    public Image startImage, endImage, middleImage;

    //start cap, end cap, and middle cap image for progress bar
    public Image startCapImage, endCapImage, middleCapImage;

    /**
     * layoutThumb resets any value other than 1 to 4 to 0.
     */
    public byte style = 0;

    /**
     * Any negative value draws no border; otherwise it is the colour of a one-pixel outline.
     */
    public int borderColor = -1;

    /**
     * No layout runs here, so the thumb fields stay zero until the first setter call.
     */
    public ProgressBar(final String text, final boolean vertical, final byte type) {
        super(text);
        this.vertical = vertical;
        this.style = type;
    }

    /**
     * Clamps to the range 0 to maxValue, so with maxValue 100 the call setValue(130) stores 100
     * and setValue(-5) stores 0; an unchanged value skips the relayout.
     */
    public final void setValue(int value) {
        // value was bigger than max
        if (value > maxValue) value = maxValue;
        // value was negative
        if (value < 0) value = 0;
        // nothing changed
        if (this.value == value) return;
        this.value = value;
        layoutThumb();
    }

    /**
     * A negative delta moves backwards, and setValue still clamps the result.
     */
    public final void increment(int delta) {
        setValue(value + delta);
    }

    public final void setWidth(final int width) {
        super.setWidth(width);
        layoutThumb();
    }

    public final void setHeight(final int height) {
        super.setHeight(height);
        layoutThumb();
    }

    /**
     * Nothing follows the switch, so each break and return ends the method in the same way.
     */
    private void layoutThumb() {

        trackLength = vertical ? getHeight2() : width;

        switch (style) {

            case 1:

                if (vertical) {
                    trackLength = getHeight2();
                    thumbX = 0;
                    thumbY = 0;
                    thumbWidth = width;
                    // Integer division truncates, so value 40, maxValue 100 and height 50 give a
                    // thumbHeight of 20.
                    thumbHeight = (value * trackLength / maxValue);

                    if (thumbHeight > getHeight2()) {
                        thumbHeight = getHeight2();
                        break;
                    }

                    if (value == maxValue) {
                        thumbHeight = getHeight2();
                        break;
                    }

                    return;
                }
                trackLength = width;
                thumbX = 0;
                thumbY = 0;
                thumbHeight = getHeight2();
                thumbWidth = (value * trackLength / maxValue);

                if (thumbWidth > width) {
                    thumbWidth = width;
                    break;
                }

                if (value == maxValue) {
                    thumbWidth = width;
                    break;
                }

                return;

            case 2:
            case 4:

                //return if there is no image set for point
                if (image2 == null) return;

                if (vertical) {
                    // With height 60 and a 10-pixel image the track is 50, so value 50 of 100 puts
                    // the centre at 5 + 25 = 30.
                    trackLength = getHeight2() - image2.getHeight();
                    thumbX = width / 2;
                    thumbY = image2.getHeight() / 2 + (value * trackLength / maxValue);

                    if (thumbY > getHeight2() - image2.getHeight() / 2) {
                        thumbY = getHeight2() - image2.getHeight() / 2;
                        break;
                    }

                    if (value == maxValue) {
                        thumbHeight = getHeight2() - image2.getHeight() / 2;
                        break;
                    }

                    return;
                }

                trackLength = width - image2.getWidth();
                thumbY = getHeight2() / 2;
                // With width 100 and a 20-pixel image the track is 80, so value 50 of 100 gives
                // thumbX 40.
                thumbX = (value * trackLength / maxValue);

                if (thumbX > width - image2.getWidth() / 2) {
                    thumbX = width - image2.getWidth() / 2;
                    break;
                }

                if (value == maxValue) {
                    thumbX = width - image2.getWidth() / 2;
                    break;
                }

                return;

            // Same geometry as style 1; only paint treats this style differently.
            case 3:

                if (vertical) {
                    trackLength = getHeight2();
                    thumbX = 0;
                    thumbY = 0;
                    thumbWidth = width;
                    thumbHeight = (value * trackLength / maxValue);

                    if (thumbHeight > getHeight2()) {
                        thumbHeight = getHeight2();
                        break;
                    }

                    if (value == maxValue) {
                        thumbHeight = getHeight2();
                        break;
                    }

                    return;
                }
                trackLength = width;
                thumbX = 0;
                thumbY = 0;
                thumbHeight = getHeight2();
                thumbWidth = (value * trackLength / maxValue);

                if (thumbWidth > width) {
                    thumbWidth = width;
                    break;
                }

                if (value == maxValue) {
                    thumbWidth = width;
                    break;
                }

                return;

            default:
                // Any unknown style is stored as 0 so that paint takes its default branch.
                style = 0;
                //thumb height/width fixed with one unit in vertical/horizontal progress bars

                if (vertical) {
                    thumbWidth = width;

                    //thumb height fixed, but in the time of initialization
                    if (thumbHeight == 0) thumbHeight = trackLength / maxValue;

                    // With height 200 and maxValue 100 the first pass gives thumbHeight 2, which
                    // is raised to 4; the track is then 196, and value 50 gives thumbY 98.
                    if (thumbHeight < 4) thumbHeight = 4;

                    // Subtracting the thumb keeps thumbY + thumbHeight within the height.
                    trackLength = getHeight2() - thumbHeight;
                    thumbX = 0;
                    thumbY = value * trackLength / maxValue;

                    // thumb reached the bottom of the progress bar
                    if (thumbY + thumbHeight > getHeight2()) {
                        thumbY = getHeight2() - thumbHeight;
                        break;
                    }

                    if (value == maxValue) {
                        thumbY = getHeight2() - thumbHeight;
                        break;
                    }

                    return;
                }

                // A width kept from an earlier layout or from setThumbSize is reused, so the thumb
                // keeps its size as the value changes.
                if (thumbWidth == 0) {
                    thumbWidth = width / maxValue;
                }

                thumbHeight = getHeight2();

                if (thumbWidth < 4) {
                    thumbWidth = 4;
                }

                // With width 240 and maxValue 100 the thumb is 2, raised to 4; the track is then
                // 236, and value 25 gives thumbX 59.
                trackLength = width - thumbWidth;

                thumbY = 0;

                thumbX = value * trackLength / maxValue;

                //thumb reached the right of the progress bar
                if (thumbX + thumbWidth > width) {
                    thumbX = width - thumbWidth;
                    break;
                }

                if (value == maxValue) {
                    thumbX = width - thumbWidth;
                    break;
                }
        }
    }

    /**
     * Only style 0 reads a preset size, and only while it is still zero at layout; this method
     * does not relayout itself.
     */
    public final void setThumbSize(final int size) {
        //set thumb size for init only
        if (style == 0) {
            if (vertical)
                thumbHeight = size;
            else
                thumbWidth = size;
        }
    }

    /**
     * Returns the thumb length measured along the bar's direction.
     */
    public final int getThumbSize() {
        int thumbSizeInfo = thumbHeight;

        if (!vertical)
            thumbSizeInfo = thumbWidth;

        return thumbSizeInfo;
    }

    /**
     * Styles 0 and 1 fall to the default branch and fill the thumb rectangle; the border is drawn
     * last, over the bar.
     */
    public final void paint(final Graphics g) {

        if (!isVisible()) return;

        super.paint(g);

        switch (style) {

            case 2:

                // Returning here also skips the border.
                if (image2 == null) return;

                g.drawImage(image2, x + thumbX, y + thumbY, Graphics.VCENTER | Graphics.HCENTER);

                break;

            case 3:

                // The fill colour comes from the inherited scrollPosition field.
                g.setColor(scrollPosition);

                // a short segment at the end of the filled part
                g.fillRect(x + thumbX + (value != 0 ? thumbWidth - width / 10 : thumbWidth), y + thumbY,
                        value != 0 ? width / 10 : 0, thumbHeight);

                break;

            //bar drawn from images
            case 4:

                // Any missing image stops painting, including the border.
                if (image2 == null || middleImage == null || startImage == null || endImage == null
                        || startCapImage == null || endCapImage == null || middleCapImage == null) return;

                Image stImage = startImage;
                Image edImage = endImage;

                int stImageWidth = startImage.getWidth();
                int edImageWidth = endImage.getWidth();
                int mdImageWidth = middleImage.getWidth();

                //draw the filled part line of the progress bar
                for (int i = stImageWidth / 2; i < value * trackLength / maxValue - edImageWidth / 2; i += mdImageWidth) {
                    // With start, end and middle widths of 10, 10 and 5 and a fill point of 60,
                    // tiles go at i = 5, 10, …, 50, stopping before 55.
                    g.drawImage(middleImage, x + i, y, Graphics.TOP | Graphics.LEFT);
                }

                //draw the hollow part line of the progress bar
                for (int i = value * trackLength / maxValue + stImageWidth / 2; i < trackLength - edImageWidth / 2; i += mdImageWidth) {
                    // Unfilled tiles start half a start-image width past the fill point and run to
                    // half an end-image width before the track's end.
                    g.drawImage(middleCapImage, x + i, y, Graphics.TOP | Graphics.LEFT);
                }

                // use the start cap once the progress bar has left the beginning
                if (value != 0) stImage = startCapImage;

                // use the end cap once the progress bar has reached the end
                if (x + thumbX >= x + width - edImageWidth / 2) edImage = endCapImage;

                //paint the right side of the bar
                g.drawImage(edImage, x + width - edImage.getWidth() / 2, y + edImage.getHeight() / 2,
                        Graphics.VCENTER | Graphics.HCENTER);

                //paint the left side of the bar
                g.drawImage(stImage, x + stImage.getWidth() / 2,
                        y + stImage.getHeight() / 2,
                        Graphics.VCENTER | Graphics.HCENTER);

                break;

            default:

                g.setColor(scrollPosition);

                g.fillRect(x + thumbX,
                        y + thumbY,
                        thumbWidth,
                        thumbHeight);
        }

        // The outline is drawn one pixel inside the widget's width and height.
        if (borderColor > -1) {
            g.setColor(borderColor);
            g.drawRect(x, y, width - 1, getHeight2() - 1);
        }
    }

    /**
     * Styles 2 and 4 size their track from image2, so the layout is redone; without an image those
     * styles keep their earlier thumb fields.
     */
    public final void setImage2(final Image image2) {
        this.image2 = image2;
        layoutThumb();
    }
}

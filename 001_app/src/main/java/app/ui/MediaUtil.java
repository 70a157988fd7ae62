/*
 * Static helpers that search an int array, split text in two different modes and build a
 * clock-style time image from a strip of digit glyphs. GuiConfigParser uses mode 2 of split to
 * break comma lists. createTimeImage turns a count of seconds into an mm:ss picture cut from the
 * glyph strip.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MediaUtil {
    /**
     * A null array contains nothing.
     */
    public static final boolean contains(int[] iArr, int i) {
        boolean z = false;
        if (iArr != null) {
            for (int i2 = 0; i2 < iArr.length; i2++) {
                if (iArr[i2] == i) {
                    return true;
                }
            }
        }
        return z;
    }

    /**
     * A null string, or a mode other than 1 or 2, returns an empty vector.
     */
    public static final Vector split(String str, char c, boolean z, int i) {
        Vector vector = new Vector();
        if (str != null) {
            if (i == 1) {
                int i2 = 0;
                int i3 = 0;
                int i4 = 0;
                int i5 = 0;
                // Mode 1 keeps empty pieces: "a,b," gives "a", "b" and a final empty string,
                // because the last search from index 4 finds no separator and adds substring(4,
                // 4).
                if (str.indexOf(c) == -1) {
                    vector.addElement(str);
                } else {
                    while (i3 < str.length()) {
                        i3 = str.indexOf(c, i2);
                        if (i3 == -1) {
                            vector.addElement(str.substring(i2, str.length()));
                            return vector;
                        } else {
                            // With z false both break positions stay 0, so neither adjustment
                            // below fires. With z true, a line feed that comes before the next
                            // separator ends the piece there.
                            if (z) {
                                i4 = str.indexOf(10, i2);
                                i5 = str.indexOf(13, i2);
                            }
                            if (i4 > i5 && i4 > 0 && i5 > 0) {
                                i4 = i5;
                            } else if (i3 > i4 && i4 > 0) {
                                i3 = i4;
                            }
                            vector.addElement(str.substring(i2, i3));
                            i2 = i3 + 1;
                        }
                    }
                }
            } else if (i == 2) {
                // Mode 2 drops empty pieces between separators, ignores carriage returns and ends
                // a piece at each line feed, adding an empty marker when z is true. It keeps a
                // single empty string only for a trailing separator, so "a,,b," gives "a", "b",
                // "".
                char charAt;
                StringBuffer stringBuffer = new StringBuffer();
                int i6 = 0;
                for (int i7 = 0; i7 < str.length(); i7++) {
                    charAt = str.charAt(i7);
                    if (charAt == c) {
                        i6 = 1;
                        if (stringBuffer.length() > 0) {
                            vector.addElement(stringBuffer.toString());
                            stringBuffer.setLength(0);
                        }
                    } else if (charAt == '\n') {
                        i6 = 0;
                        if (stringBuffer.length() > 0) {
                            vector.addElement(stringBuffer.toString());
                        }
                        if (z) {
                            vector.addElement("");
                        }
                        stringBuffer.setLength(0);
                    } else if (charAt != '\r') {
                        i6 = 0;
                        stringBuffer.append(charAt);
                    } else {
                        i6 = 0;
                    }
                }
                if (stringBuffer.length() > 0) {
                    vector.addElement(stringBuffer.toString());
                } else if (i6 != 0) {
                    vector.addElement("");
                }
            }
        }
        return vector;
    }

    // The strip holds the digits 0-9, then the separator at slot 10 and the prefix glyph at slot 11
    public static final Image createTimeImage(boolean z, int i, Image image, int i2, int i3, boolean z2) {
        int[] iArr = new int[5];
        int x = 0;
        int i4 = i;
        if (i / 600 >= 0) {
            iArr[0] = i4 / 600;
            i4 %= 600;
        }
        if (i4 / 60 >= 0) {
            iArr[1] = i4 / 60;
            i4 %= 60;
        }
        iArr[2] = -1;
        if (i4 / 10 >= 0) {
            iArr[3] = i4 / 10;
            i4 %= 10;
        }
        iArr[4] = i4;
        int width;
        // The glyph width is i2 when positive; otherwise it is the strip width divided by the
        // glyph count i3, and with neither no image is made. A 120 px strip with i3 = 12 gives 10
        // px glyphs.
        if (i2 > 0) {
            width = i2;
        } else {
            if (i3 == 0) {
                return null;
            }
            width = image.getWidth() / i3;
        }
        int prefixCount = 0;
        if (z) {
            prefixCount = 1;
            x = 0 + width;
        }
        // The canvas reserves a full glyph per slot plus one for the prefix, but the separator
        // uses only half a glyph, so width/2 pixels at the right edge stay unused.
        Image createImage = Image.createImage(width * (iArr.length + prefixCount), image.getHeight());
        Graphics graphics = createImage.getGraphics();
        Object obj = null;
        if (z) {
            Image createImage2 = Image.createImage(image, width * 11, 0, width, image.getHeight(), 0);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the glyph's top-left
            // corner.
            graphics.drawImage(createImage2, 0, 0, 20);
        }
        for (int i6 = 0; i6 < iArr.length; i6++) {
            if (iArr[i6] >= 0) {
                Image digitImage = Image.createImage(image, width * (iArr[i6] % 10), 0, width, image.getHeight(), 0);
                x += width;
                graphics.drawImage(digitImage, x - width, 0, 20);
            } else {
                // The separator is half a glyph wide and is taken a third of a glyph into slot 10.
                Image createImage3 = Image.createImage(image, (int) (width * 10 + width * 0.33), 0, width / 2, image.getHeight(), 0);
                x += width / 2;
                graphics.drawImage(createImage3, x - (width / 2), 0, 20);
            }
        }
        return createImage;
    }

    /**
     * Passes glyph width 0, so the width always comes from dividing the strip by the glyph count
     * i2.
     */
    public static final Image createTimeImage(boolean z, int i, Image image, int i2, boolean z2) {
        return createTimeImage(z, i, image, 0, i2, z2);
    }
}

/*
 * A Widget that can be built with no text, with a text, or with an icon image.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget {

    public ImageItem() {
        this((String) null);
    }

    public ImageItem(String text) {
        super(text);

    }

    public ImageItem(Image icon) {
    	super();
        setImage(icon);
    }
}

package app.de;

import javax.microedition.lcdui.Image;

/**
 * Image component.
 */
public final class ImagePanel extends Widget {

    /**
     * Create new ImagePanel.<br />
     */
    public ImagePanel() {
        this((String) null);
    }

    /**
     * Creates new ImagePanel.
     *
     * @param img image name
     */
    public ImagePanel(String img) {
        super(img);
    }

    /**
     * Creates new ImagePanel.
     *
     * @param image direct image
     */
    public ImagePanel(Image image) {
        setImage(image);
    }

}

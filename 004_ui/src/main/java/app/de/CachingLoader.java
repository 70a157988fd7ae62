/*
 * A theme child that turns entries whose key ends in ".img" into loaded images and hands every
 * other key to the inherited setValue. countUncachedImages counts the distinct image references in
 * a table that are neither already an Image nor in the shared resource cache. setValue loads an
 * image at the canvas width, reporting through imageSource, and stores a placeholder when loading
 * returns null.
 */
package app.de;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class CachingLoader extends ThemeChild
{

    /**
     * A shared 1x1 image stored for any image that failed to load, so the key still maps to an
     * Image.
     */
    private static final Image placeholderImage = Image.createImage(1, 1);
    public ParserListener  imageSource;

    public final int countUncachedImages(Hashtable entries)
    {
        Vector    pending    = new Vector();
        Enumeration keys = entries.keys();

        while (keys.hasMoreElements())
        {
            String key;
            Object value;

            if ((key = (String)keys.nextElement()).endsWith(".img") && !((value = entries.get(key)) instanceof Image)
                    && !AppResources.getInstance().isImageCached(value.toString())
                    && !pending.contains(value))
            {
                pending.addElement(value);
            }
        }

        return pending.size();
    }

    public final void setValue(String key, String value)
    {
        if (key.endsWith(".img"))
        {
            Image image = AppResources.getInstance().getImage(value,
                                  ((Displayable)AppState.getInstance().canvas).getWidth(),
                                  this.imageSource);
            super.putImage(key,
                           image == null ? placeholderImage
                           : image);
        }
        else
        {
            super.setValue(key, value);
        }
    }
}

/*
 * Loads each image by id once through ImageLoader, and keeps it in a static table for later calls.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache
{
    private static Hashtable images = new Hashtable();

    public static Image getImage(int id)
    {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        // A failed load is not stored, so the next request for that id tries again.
        if (image == null)
        {
            image = ImageLoader.loadImage(id);
            if (image != null)
            {
                images.put(key, image);
            }
        }
        return image;
    }
}

/*
 * Maps resource ids to files under /snow/ through two parallel tables. It opens them as images, as
 * whole byte arrays or as data streams.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// The game's resources by id (0x80000000 | n), files under /snow/
public class ImageLoader
{
    /**
     * IDS[i] names FILES[i], so both arrays must keep the same length and order.
     */
    private static final int[] IDS =
    {
        0x03, 0x07, 0x08, 0x09, 0x0A, 0x12, 0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F,
        0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2A, 0x2B,
    };

    private static final String[] FILES =
    {
        "back.png", "sky.png", "digits.png", "countdown.png", "marker.png", "hint.png",
        "level.bmp", "rider.bmp", "level.pak", "grid.bin", "mesh.bin", "path.bin", "rider.fig", "board.fig",
        "flip.act", "end.act", "ride.act", "wipeout.act", "crashl.act", "grab1.act", "crashr.act",
        "spin.act", "grab3.act", "turnl.act", "turnr.act", "grab2.act",
    };

    private static InputStream open(int id)
    {
        for (int i = 0; i < IDS.length; i++)
        {
            // The top bit is masked off, so an id matches with or without 0x80000000 set. An id
            // not in the table yields null.
            if (IDS[i] == (id & 0x7FFFFFFF))
            {
                return ImageLoader.class.getResourceAsStream("/snow/" + FILES[i]);
            }
        }
        return null;
    }

    public static Image loadImage(int id)
    {
        try
        {
            // A null stream for an unknown id makes createImage throw, and that ends here as a
            // null image.
            return Image.createImage(open(id));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static byte[] readBytes(int id)
    {
        try
        {
            DataInputStream stream = openStream(id);
            byte[] buffer = new byte[1024];
            int n = 0, k;
            // The buffer doubles whenever it fills. A 1500-byte resource reads 1024 bytes, grows
            // to 2048, reads the other 476, and is then copied into an exact 1500-byte array.
            while ((k = stream.read(buffer, n, buffer.length - n)) > 0)
            {
                n += k;
                if (n == buffer.length)
                {
                    byte[] larger = new byte[n * 2];
                    System.arraycopy(buffer, 0, larger, 0, n);
                    buffer = larger;
                }
            }
            stream.close();
            byte[] bytes = new byte[n];
            System.arraycopy(buffer, 0, bytes, 0, n);
            return bytes;
        }
        catch (Exception e)
        {
            // Any failure, including an unknown id, gives null instead of a partial array.
            return null;
        }
    }

    public static DataInputStream openStream(int id)
    {
        return new DataInputStream(open(id));
    }
}

/*
 * Resizes an image by nearest-neighbour sampling in two passes: columns are stretched into an
 * intermediate image of target width and source height, then its rows into the final w by h image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageScaler
{
  public static Image scaleImage(Image src, int w, int h) {
    Image buf = null;

    int sourceWidth = src.getWidth();
    int sourceHeight = src.getHeight();

    Image tmp = Image.createImage(w, sourceHeight);
    Graphics tmpGraph = tmp.getGraphics();
    // A 16.16 fixed-point step; starting at half a step picks each source column's centre, e.g.
    // 100 to 50 wide gives source columns 1, 3, 5.
    int dx = (sourceWidth << 16) / w;
    int sx = dx / 2;
    for (int x = 0; x < w; x++)
    {
      tmpGraph.setClip(x, 0, 1, sourceHeight);
      tmpGraph.drawImage(src, x - (sx >> 16), 0, 20);
      sx += dx; }

    buf = tmp;

    tmp = Image.createImage(w, h);
    tmpGraph = tmp.getGraphics();
    int dy = (sourceHeight << 16) / h;
    int sy = dy / 2;
    for (int y = 0; y < h; y++)
    {
      tmpGraph.setClip(0, y, w, 1);
      tmpGraph.drawImage(buf, 0, y - (sy >> 16), 20);
      sy += dy;
    }
    buf = tmp;

    return buf;
  }
}

/*
 * Draws a solid rectangular outline _size pixels thick as nested one-pixel rectangles, each inset
 * one pixel further from the outer edge.
 */
import javax.microedition.lcdui.Graphics;

public class RectBorder extends BorderStyle
{
    //====================
    // PRIVATE MEMBERS
    //====================
    private int _col;

    //====================
    // PUBLIC METHODS
    //====================
    public RectBorder(int color, int size)
    {
        _col = color;
        _size = size;
    }

    public void paint(int x, int y, int w, int h, Graphics g)
    {
        // drawRect covers w+1 by h+1 pixels, so shrinking by one keeps the outline inside the
        // given area.
        w--;
        h--;
        g.setColor(_col);
        g.drawRect(x, y, w, h);
        if (_size > 1)
        {
            // draw rest of the sizeth inside..
            int offset = _size - 1;
            while (offset > 0)
            {
                // Example: _size 3 draws insets 2 then 1, with widths w-4 and w-2.
                g.drawRect(x+offset, y+offset, w-(offset<<1), h-(offset<<1));
                offset--;
            }
        }
    }

    public RectBorder() {}
}

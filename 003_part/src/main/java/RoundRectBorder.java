/*
 * Draws a solid rounded-rectangle outline _size pixels thick as nested one-pixel rounded
 * rectangles, each inset one pixel further, using _r1 as arc width and _r2 as arc height.
 */
import javax.microedition.lcdui.Graphics;

public class RoundRectBorder extends BorderStyle
{
    //====================
    // PRIVATE MEMBERS
    //====================
    private int _col;
    private int _r1;
    private int _r2;

    //====================
    // PUBLIC METHODS
    //====================
    public RoundRectBorder(int color, int size, int r1, int r2)
    {
        _col = color;
        _size = size;
        _r1 = r1;
        _r2 = r2;
    }

    public void paint(int x, int y, int w, int h, Graphics g)
    {
        g.setColor(_col);
        // drawRoundRect covers one extra pixel in each direction, so shrinking keeps the outline
        // inside the area.
        w--;
        h--;
        g.drawRoundRect(x, y, w, h, _r1, _r2);
        if (_size > 1)
        {
            // draw rest of the sizeth inside..
            int offset = _size - 1;
            while (offset > 0)
            {
                // Every inner ring reuses the same arc sizes.
                g.drawRoundRect(x+offset, y+offset, w-2*offset, h-2*offset, _r1, _r2);
                offset--;
            }
        }
    }

    public RoundRectBorder() {}
}

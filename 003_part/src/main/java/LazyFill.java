/*
 * Fills a rectangle with one solid color that is read from a ColorSource on the first paint, not
 * at construction, and then cached for every later paint.
 */
import javax.microedition.lcdui.Graphics;

public class LazyFill extends Drawable
{
    //====================
    // PRIVATE MEMBERS
    //====================
    private int _col;
    private ColorSource _source;
    private boolean _initialized;


    //====================
    // PUBLIC METHODS
    //====================
    public LazyFill(ColorSource source)
    {
        _source = source;
        _initialized = false;
    }

    public void paint(int x, int y, int w, int h, Graphics g)
    {
        if (!_initialized)
        {
            // get the color now
            _col = _source.getColor();
            _initialized = true;
            // Once the color is cached the source is never read again, so the reference is
            // dropped.
            _source = null;
        }

        g.setColor(_col);
        g.fillRect(x, y, w, h);
    }

    public LazyFill() {}
}

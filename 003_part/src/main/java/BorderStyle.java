import javax.microedition.lcdui.Graphics;

/**
 * The border of a style; margin is the space kept outside it.
 */
public abstract class BorderStyle {

	public int _size;
	public int margin;

	public abstract void paint(int x, int y, int w, int h, Graphics g);
}

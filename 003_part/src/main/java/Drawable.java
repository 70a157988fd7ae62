import javax.microedition.lcdui.Graphics;

/**
 * The background of a style.
 */
public abstract class Drawable {

	public abstract void paint(int x, int y, int w, int h, Graphics g);

	public void fire() {
	}
}

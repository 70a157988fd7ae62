/*
 * A Drawable that paints any given bounds as one solid color, rounding the corners by the stored
 * arc sizes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Fills a rounded rectangle in a single color.
 */
public class RoundRectShape extends Drawable {

    private int color;
    private int arcWidth, arcHeight;

    public RoundRectShape(int color, int arcWidth, int arcHeight){
        this.color = color;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    public void paint(int x, int y, int width, int height, Graphics g){
        g.setColor(color);
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * Leaves color and both arc sizes at zero, which draws black square corners.
     */
    public RoundRectShape() {}
}

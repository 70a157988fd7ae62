/*
 * A form item that draws an optional image centred between the left and right edges and takes the
 * image's own size. With no image it is an empty row one pixel high and zero wide, so it still
 * takes up a line.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image between the items of a form.
 */
public class SeparatorItem extends FormItem
{
	private Image image;

	public SeparatorItem(String label, Image image, int layout, String altText, AttributeSet attributes)
	{
		super(label, layout, 0, attributes);
		this.image = image;
	}

	public void layout(int w, int h)
	{
		contentWidth = image == null ? 0 : image.getWidth();
		contentHeight = image == null ? 1 : image.getHeight();
	}

	public void paint(int x, int y, int left, int right, Graphics g)
	{
		if (image != null)
		{
			g.drawImage(image, (left + right) / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
	}
}

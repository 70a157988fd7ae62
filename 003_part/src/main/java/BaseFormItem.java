import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text item with an icon before the text.
 */
public class BaseFormItem extends TextItem
{
	public Image icon;
	public int iconWidth;

	public BaseFormItem(String text, Image icon, AttributeSet attributes)
	{
		super(null, text, 0, attributes);
		this.icon = icon;
	}

	public void layout(int w, int h)
	{
		iconWidth = icon == null ? 0 : icon.getWidth() + FormItem.padding;
		super.layout(w - iconWidth, h);
		contentX = iconWidth;
		if (icon != null && contentHeight < icon.getHeight())
		{
			contentHeight = icon.getHeight();
		}
	}

	public void paintItem(int x, int y, int width, int height, Graphics g)
	{
		if (icon != null)
		{
			g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
		}
		super.paintItem(x + iconWidth, y, width - iconWidth, height, g);
	}
}

/*
 * A focusable form item that draws the postcard picture, with a line naming the selected theme
 * below it. When enabled, LEFT and RIGHT step through the model's theme ids in a cycle, pass the
 * new id to the controller and repaint. Its height is the picture plus a 4-pixel margin above and
 * below, plus one line of text.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The postcard's picture with the chosen theme; LEFT and RIGHT choose another theme.
 */
public class ThemePreview extends FormItem
{
	private PostcardController controller;
	private Image image;
	private int[] themes;
	private int position;
	private boolean enabled;

	public ThemePreview(PostcardController controller, Image image, int themeId)
	{
		super(null, 0, 0, Layout.TEXT);
		this.controller = controller;
		this.image = image;
		this.themes = controller.getModel().getThemeIds2();
		// If themeId is not among the model's ids, position stays 0 and the first theme is shown.
		for (int i = 0; i < themes.length; i++)
		{
			if (themes[i] == themeId)
			{
				position = i;
			}
		}
	}

	public int[] getThemes()
	{
		return themes;
	}

	public Image getImage()
	{
		return image;
	}

	/** The id of the chosen theme, 0 when there is none. */
	public int getSelectedThemeIndex()
	{
		// Returns the theme id at the current position, not its index.
		return themes.length == 0 ? 0 : themes[position];
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isFocusable()
	{
		return true;
	}

	public boolean handleKey(int gameAction, int x, int y, int[] unused)
	{
		if (!enabled || themes.length == 0 || (gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT))
		{
			return false;
		}
		// Adding length minus 1 steps back one place without going negative. For example, with 3
		// themes at position 0, LEFT gives (0 + 2) % 3 = 2.
		position = (position + (gameAction == Canvas.RIGHT ? 1 : themes.length - 1)) % themes.length;
		controller.setTheme2(String.valueOf(getSelectedThemeIndex()));
		invalidate();
		return true;
	}

	public void layout(int w, int h)
	{
		contentWidth = w;
		// The 8 added pixels are the 4-pixel margin above and below the picture that paint uses.
		contentHeight = (image == null ? 0 : image.getHeight() + 8) + Font.getDefaultFont().getHeight();
	}

	public void paint(int x, int y, int left, int right, Graphics g)
	{
		int middle = (left + right) / 2;
		int top = y;
		if (image != null)
		{
			// Only theme id 4 gets a filled orange rectangle behind the picture, 4 pixels larger
			// on every side.
			if (getSelectedThemeIndex() == 4)
			{
				g.setColor(0xF47C1F);
				g.fillRect(middle - image.getWidth() / 2 - 4, y, image.getWidth() + 8, image.getHeight() + 8);
			}
			g.drawImage(image, middle, y + 4, Graphics.TOP | Graphics.HCENTER);
			top += image.getHeight() + 8;
		}
		g.setColor(0);
		g.setFont(Font.getDefaultFont());
		// The arrows are shown only when enabled, matching the keys that handleKey accepts.
		String name = (enabled ? "< " : "") + Strings.get(304) + " " + getSelectedThemeIndex() + (enabled ? " >" : "");
		g.drawString(name, middle, top, Graphics.TOP | Graphics.HCENTER);
	}
}

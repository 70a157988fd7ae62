/*
 * Builds the shared screen and item style sets once, as static constants, through two factories:
 * screen() sets a background fill and a frame carrying the margin, and item() sets a text colour,
 * font, anchor, padding and optional border. Many constants are aliases of one object, so a field
 * changed on one of them, such as posY, changes every alias. A static block then shifts the
 * gallery list, and loadImage serves images from a static table keyed by name.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The style sheet of the forms: the styles of screens and items, and their images.
 */
public class Layout
{
	public static Display display;

	public static final int TITLE_COLOR = 0x1f5c99;
	public static final int FOCUS_COLOR = 0xcce0ff;
	public static final Font TITLE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	private static final Font PLAIN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static final int LEFT = Graphics.LEFT | Graphics.TOP;
	private static final int CENTER = Graphics.HCENTER | Graphics.TOP;

	/**
	 * Shared by every caller of loadImage and never emptied here, so cached images stay in memory.
	 */
	private static Hashtable images = new Hashtable();

	/** A screen style: its background, and its margin. */
	private static AttributeSet screen(int background, int margin)
	{
		// The frame takes the background colour and holds the margin; screens differ only in
		// colour and margin, and all use the PLAIN font.
		RectBorder frame = new RectBorder(background, 0);
		frame.margin = margin;
		return new AttributeSet(0, 0, 0, 0, 1, 0, LEFT, 1, 1, 1, 20, 0, null, PLAIN,
				new LazyFill(new ColorSource(background)), frame, null, null);
	}

	/** An item style: text colour, font, alignment, padding, border. */
	private static AttributeSet item(int color, Font font, int anchor, int padding, BorderStyle border)
	{
		// Items get no background fill, so they show the screen's fill behind them; padding and
		// border are the only box settings that vary.
		return new AttributeSet(0, 0, 0, 0, 1, padding, anchor, 1, 1, 1, 20, color, null, font,
				null, border, null, null);
	}

	/**
	 * Each screen() call makes a new object, so mainStyle and MEDIA_LIST have equal settings but
	 * are separate, and moving MEDIA_LIST leaves mainStyle in place.
	 */
	public static final AttributeSet mainStyle = screen(0xffffff, 2);
	public static final AttributeSet formStyle = screen(0xffffff, 4);
	public static final AttributeSet infoStyle = screen(0xeef3f8, 6);
	public static final AttributeSet messageStyle = screen(0xf8f8f0, 6);
	public static final AttributeSet alertStyle = screen(0xfff0f0, 6);
	/**
	 * Aliases from here on share their target's object rather than copying it.
	 */
	public static final AttributeSet permissionStyle = alertStyle;
	public static final AttributeSet ALERT = alertStyle;
	public static final AttributeSet DIALOG = messageStyle;
	public static final AttributeSet LIST = formStyle;
	/** the gallery list, whose items start below its label bar (y 56) */
	public static final AttributeSet MEDIA_LIST = screen(0xffffff, 2);
	public static final AttributeSet HELP_FORM = infoStyle;
	public static final AttributeSet LAYOUT_DEFAULT = formStyle;
	public static final AttributeSet LAYOUT_SCOPE_Y = infoStyle;

	/**
	 * Every alias assigned from TEXT below is this one object; INPUT has the same arguments but is
	 * a separate instance.
	 */
	public static final AttributeSet TEXT = item(0x000000, PLAIN, LEFT, 2, null);
	public static final AttributeSet LAYOUT_TEXT = TEXT;
	public static final AttributeSet LAYOUT_2 = TEXT;
	public static final AttributeSet LAYOUT_LEFT = TEXT;
	public static final AttributeSet LAYOUT_TOP = TEXT;
	public static final AttributeSet LAYOUT_NEWLINE_BEFORE = TEXT;
	public static final AttributeSet LAYOUT_NEWLINE_AFTER = TEXT;
	public static final AttributeSet LAYOUT_CHOICE_ITEM = TEXT;
	public static final AttributeSet CHOICE_ITEM = TEXT;
	public static final AttributeSet MEDIA_ITEM = TEXT;
	public static final AttributeSet HELP_TEXT = TEXT;
	public static final AttributeSet TAG_CONTAINER = item(0x000000, PLAIN, LEFT, 0, null);
	public static final AttributeSet infoTextStyle = item(0x1f3f5f, PLAIN, CENTER, 4, null);
	public static final AttributeSet messageTextStyle = infoTextStyle;
	public static final AttributeSet offlineTextStyle = infoTextStyle;
	public static final AttributeSet permissionTextStyle = item(0x990000, PLAIN, CENTER, 4, null);
	public static final AttributeSet DIALOG_TEXT = infoTextStyle;
	public static final AttributeSet LAYOUT_ERROR = item(0xcc0000, BOLD, LEFT, 2, null);
	public static final AttributeSet LABEL = item(0x1f3f5f, BOLD, LEFT, 2, null);
	public static final AttributeSet SECTION = LABEL;
	public static final AttributeSet SUBSECTION = item(0x555555, BOLD, LEFT, 2, null);
	public static final AttributeSet HINT = item(0x1f5c99, PLAIN, LEFT, 2, null);
	public static final AttributeSet LINK = HINT;
	public static final AttributeSet INPUT = item(0x000000, PLAIN, LEFT, 2, null);
	public static final AttributeSet TEXT_FIELD = INPUT;
	public static final AttributeSet TEXT_AREA = INPUT;
	public static final AttributeSet CHOICE_GROUP = item(0x000000, PLAIN, LEFT, 1, new RectBorder(0x999999, 1));
	public static final AttributeSet SEPARATOR = item(0x000000, PLAIN, CENTER, 1, null);
	public static final AttributeSet gaugeStyle = item(0x000000, PLAIN, LEFT, 4, null);

	static
	{
		// Runs after the field initializers above, so TITLE_FONT and MEDIA_LIST already exist;
		// with a title font 16 pixels high, posY becomes 56 - 16 - 4 = 36.
		MEDIA_LIST.posY = 56 - TITLE_FONT.getHeight() - 4;
	}

	public static Image loadImage(String name, FormItem item, boolean cache) throws IOException
	{
		// A cached image is returned even when cache is false; only a fresh load decides whether
		// to store.
		Image image = (Image) images.get(name);
		if (image == null)
		{
			// If loading fails the IOException propagates and nothing is stored, so a later call
			// tries again.
			image = Image.createImage(name);
			if (cache)
			{
				images.put(name, image);
			}
		}
		return image;
	}
}

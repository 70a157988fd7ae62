import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text item displays text in the font and color of its style.
 * In addition to its label, a text item contains a string in a text attribute.
 * This string may consist of multiple lines of text.
 * The text is formatted by word wrapping to the available width.
 */
public class TextItem extends FormItem
{
	public String text;
	public String[] lines;
	public int color;
	public Font font;
	public int indent;

	public TextItem(String label, String text)
	{
		this(label, text, 0);
	}
	
	/**
	 * Constructs a new TextItem object, with the given label and text
	 * contents, formatted by the given AttributeSet.
	 *
	 * @param label - the item's label, or null if no label is needed
	 * @param text - the item's text, or null for an empty text field
	 * @param attrSet - the AttributeSet that formats the TextItem.
	 *
	 */
	public TextItem(String label, String text, AttributeSet attrSet)
	{
		this(label, text, 0, attrSet);
	}	
	
	/**
	 * Constructs a new TextItem object, with the given label and text
	 * contents and the given type.
	 *
	 * @param label - the item's label, or null if no label is needed
	 * @param text - the item's text, or null for an empty text field
	 * @param type - the item's type.
	 */
	public TextItem(String label, String text, int type)
	{
		this(label, text, type, null);
	}	
	
	/**
	 * Constructs a new TextItem object, with the given label and text
	 * contents, the given type and formatted by the given AttributeSet.
	 *
	 * @param label - the item's label, or null if no label is needed
	 * @param text - the item's text, or null for an empty text field
	 * @param type - the item's type: 0 plain, 1 hyperlink or 2 button.
	 * @param attrSet - the AttributeSet that formats the TextItem.
	 */
	public TextItem(String label, String text, int type, AttributeSet attrSet)
	{
		super (label, 0, type, attrSet);
		this.text = text;
	}
	
	
	/**
	 * Gets the TextItem's current contents.
	 *
	 * @return the string contained by the item, or null if empty
	 */
	public String getText ()
	{
		return this.text;
	}
	
	/**
	 * Sets the contents of the TextItem to the specified String. 
	 * Any previous string is removed.
	 * Sets members this.text member to the provided string.
	 * @param text - the new contents, or null for empty
	 */
	public void setText(String text)
	{
		setText(text, null);
	}
	
	/**
	 * Sets the contents of the TextItem to the specified String.
	 * and formats itself according to the supplied attributeSet.
	 * Any previous string is removed.
	 * Sets members this.text member to the provided string.
	 * @param text - the new contents, or null for empty
	 */
	public void setText(String text, AttributeSet attrSet)
	{
		if (attrSet != null)
		{
			applyAttributes(attrSet);
		}
		this.text = text;
		
		if (text == null)
		{
			this.lines = null;
		}
		relayout();
	}

	/**
	 * Paints text on the canvas at the current location.
	 * 
	 * @param x - the left position to paint text on.
	 * @param y - the top position to paint text on.
	 * @param left - the left of the clipping rectangle.
	 * @param right - the right of the clipping rectangle.
	 * @param g - the graphics context.
	 */
	public void paint (int x, int y, int left, int right, Graphics g)
	{
		if (this.text != null)
		{
			int xpos = x;
			int ypos = y + indent;
			g.setFont (this.font);
			g.setColor (this.color);
			int lineHeight = this.font.getHeight() + this.spacing;
			
			int middle = 0;
			if (centered)
			{
				middle = left + ((right - left)/2);
			}

			for (int i = 0; i < this.lines.length; ++i)
			{
				String line = this.lines[i];
				
			    int anchor;
				if (rightAligned)
				{
					xpos = right;
					anchor = Graphics.RIGHT | Graphics.TOP;
				}
				else if (centered)
				{
					xpos = middle;
					anchor = Graphics.HCENTER | Graphics.TOP;
				}
				else
				{
					anchor = Graphics.LEFT | Graphics.TOP;
				}
				
				g.drawString (line, xpos, ypos, anchor);
				
				xpos = left;
				ypos += lineHeight;
			}
		}
	}
	
	public void layout (int w, int h)
	{
		if(this.text != null && this.font == null){
			this.font = Font.getDefaultFont();
		}
		
		if (this.text == null)
		{   
			contentHeight = 0;
			contentWidth = 0;
			return;
		}
		String[] lines = TextWrapper.wrap(this.text, this.font, w, h);
		
		int fontHeight = this.font.getHeight();
		int accuHeight = lines.length * (fontHeight + this.spacing) - this.spacing;
		int maxWidth = 0;
		
		//LATER might be optimized by using bounding box first, clipping and then computing maxWidth
		String line;
		int lineLength;
		for (int i = 0; i < lines.length; ++i)
		{
			line = lines[i];
			lineLength = this.font.stringWidth(line);
			if (lineLength > maxWidth)
			{
				maxWidth = lineLength;
			}
		}
		
		contentWidth = maxWidth;
		contentHeight = accuHeight;
		
		this.lines = lines;
	}
	
	public void applyAttributes(AttributeSet as)
	{
		super.applyAttributes(as);
		// The styles specific to TextItem are text color, font and indent.
		
		this.color = as.getLineCount();
		this.font = as.font;

		Integer value;
		
		value = as.getInteger(84);
		if (value != null)
		{
			this.indent = value.intValue();
		}
	}

	public String getTagName()
	{
		if (this.type == 2)
		{
			return "button";
		}
		else if (this.type == 1)
		{
			return "a";
		}
		
		// default value in case type is wrongly set
		return "p";
	}
	
	public void invalidate()
	{
		super.invalidate();
	}
}

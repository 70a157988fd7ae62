/*
 * Holds the layout and style settings for a form item as public fields, plus two parallel arrays,
 * keys and values, for extra attributes looked up by a short key. Each typed getter scans keys in
 * order and uses the value at the first matching index. It returns null when the arrays are absent
 * or the key is missing. getInteger turns a ColorSource entry into its color number, and
 * getLineCount reads the same kind of source before falling back to fallbackValue.
 */
import javax.microedition.lcdui.Font;

public class AttributeSet {

	public static final Boolean 	 TRUE = Boolean.TRUE;
	public static final Boolean 	FALSE = Boolean.FALSE;
	
	public int posX;
	public int offsetX;
	public int posY;
	public int offsetY;
		   
	public String label;
	public Drawable callback;
	
	public int mode, anchor;
	public int padding;
	public BorderStyle owner;
	
	public int rowHeight;
	public int minWidth;
	public int maxWidth;
	
	public int lineHeight;
	public int fallbackValue;
	
	public Font font;
	public ColorSource source;
		
	/**
	 * keys and values are parallel, so values[i] belongs to keys[i] and values must be at least as
	 * long as keys.
	 */
	private short[] keys;
	private Object[] values;
					
    public AttributeSet()
    {
    	// Defaults are zero positions, 1 for mode, padding, anchor, row height and both widths, a
    	// line height of 20, and no font, source, callback, owner or extra attributes.
    	this(0,0,0,0,1,1,1,1,1,1,20,0,null,null,null,null,null,null);
    }

	public AttributeSet(int posX, int offsetX, int posY, int offsetY, int mode, 
			int padding, int anchor, int rowHeight, int minWidth, int maxWidth, 
			int lineHeight, int fallbackValue, ColorSource source, Font font,
			Drawable callback, BorderStyle owner, short[] keys, Object[] values)
	{
		this.posX = posX;
		this.offsetX = offsetX;
		this.posY = posY;
		this.offsetY = offsetY;
		this.mode = mode;
		this.padding = padding;
		this.anchor = anchor;
		this.rowHeight = rowHeight;
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.lineHeight = lineHeight;
		this.fallbackValue = fallbackValue;
		this.source = source;
		this.font = font;
		this.callback = callback;
		this.owner = owner;
		this.values = values;
		this.keys = keys;		
	}
	
	// gets
		
	public String getString(int key)
	{
		if (this.keys==null)
			return null;
		for (int i=0; i<this.keys.length; i++)
			if (this.keys[i]==key) {
				Object o = this.values[i];
				return o!=null? o.toString(): null;
			}
		return null;
	}
	
	public Object getValue(int key)
	{
		if (this.keys==null)
			return null;
		for (int i=0; i<this.keys.length; i++)
			if (this.keys[i]==key)
				return this.values[i];
		return null;			
	}
	
	public Integer getInteger(int key)
	{
		if (this.keys==null)
			return null;
		for (int i=0; i<this.keys.length; i++)
			if (this.keys[i]==key) {
				Object o = this.values[i];
				// A stored ColorSource is read on each call, so the Integer follows the source's
				// current color; any other value that is not an Integer throws ClassCastException.
				if (o instanceof ColorSource)
					return new Integer(((ColorSource)o).getColor());
				else
					return (Integer)o;
			}
		return null;		
	}
	
	public Boolean getBoolean(int key)
	{
		if (this.keys==null)
			return null;
		for (int i=0; i<this.keys.length; i++)
			if (this.keys[i]==key)
				return (Boolean)this.values[i];
		return null;
	}
	
	// callback
	
	public void fireCallback()
	{
		if (this.callback!=null)
			this.callback.fire();
	}
	
	// linecount
	
	public int getLineCount()
	{
		// A source, when set, overrides fallbackValue.
		if (this.source!=null)
			return source.getColor();
		else
			return fallbackValue;
	}
	
}

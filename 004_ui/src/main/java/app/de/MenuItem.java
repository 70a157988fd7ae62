/*
 * Describes one menu entry by id, text, type, image, value, flags and position, and supplies
 * lenient number parsing for building entries from text. Two items are equal when every field
 * except position matches. The no-argument constructor leaves the item visible, with all other
 * fields at their defaults.
 */
package app.de;

public final class MenuItem
{

    private int     id;
    public String   text;
    public byte     itemType;
    public int      imageId;
    public int      value;
    public boolean  enabledFlag;
    public boolean  selectedFlag;
    public boolean  visible;
    public int      position;

    public MenuItem()
    {
        this.visible = true;
    }

    /**
     * Shorthand with selectedFlag false, value 0, visible true and position 0.
     */
    public MenuItem(int id, String text, byte itemType, boolean enabledFlag, int imageId)
    {
        this(id, text, itemType, enabledFlag, imageId, false, 0, true, 0);
    }

    public MenuItem(int id, String text, byte itemType, boolean enabledFlag, int imageId, boolean selectedFlag,
        int value, boolean visible, int position)
    {
        this();
        this.id = id;
        this.text = text;

        if (text != null)
        {
            text.equals("");
        }

        this.itemType    = itemType;
        this.enabledFlag = enabledFlag;
        this.imageId     = imageId;
        this.visible     = visible;
        this.selectedFlag = selectedFlag;
        this.value       = value;
        this.position    = position;
    }

    /**
     * Wraps the private id in a new Integer on each call.
     */
    public final Integer getId()
    {
        return new Integer(this.id);
    }

    /**
     * Lists only id, text, type, image id and position, leaving out the flags and the value.
     */
    public final String toString()
    {
        StringBuffer buffer;
        (buffer = new StringBuffer("[id=")).append(this.id);
        buffer.append(" text=");
        buffer.append(this.text);
        buffer.append(" type=");
        buffer.append(this.itemType);
        buffer.append(" img_id=");
        buffer.append(this.imageId);
        buffer.append(" position=");
        buffer.append(this.position);
        buffer.append(']');
        return buffer.toString();
    }

    /**
     * Prints the stack trace and returns -1 for text that is not a decimal int, so "-1" and "abc"
     * both give -1.
     */
    public static final int parseInt(String text)
    {
        int result = -1;

        try
        {
            result = Integer.parseInt(text);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Follows the same rule for bytes; text outside -128 to 127, such as "200", also gives -1.
     */
    public static final byte parseByte(String text)
    {
        byte result = -1;

        try
        {
            result = Byte.parseByte(text);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Compares id, text (null-safe), type, image, enabled, value, selected and visible. Position
     * is ignored, so the same entry placed elsewhere still compares equal.
     */
    public final boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }
        else if (!(object instanceof MenuItem))
        {
            return false;
        }
        else
        {
            MenuItem other;
            if (this.id != (other = (MenuItem)object).id)
            {
                return false;
            }
            else if (this.text == null ? other.text != null : !this.text.equals(other.text))
            {
                return false;
            }
            else if (this.itemType != other.itemType)
            {
                return false;
            }
            else if (this.imageId != other.imageId)
            {
                return false;
            }
            else if (this.enabledFlag != other.enabledFlag)
            {
                return false;
            }
            else if (this.value != other.value)
            {
                return false;
            }
            else if (this.selectedFlag != other.selectedFlag)
            {
                return false;
            }
            else
            {
                return this.visible == other.visible;
            }
        }
    }
}

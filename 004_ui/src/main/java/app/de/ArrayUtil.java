/*
 * Static helpers for int-array membership and for splitting a string into a Vector of pieces. Both
 * treat null input as empty: contains returns false and split returns an empty Vector.
 */
package app.de;

import java.util.Vector;

public final class ArrayUtil
{

    /**
     * A linear scan that returns at the first match; a null or empty array yields false.
     */
    public static final boolean contains(int[] values, int value)
    {
        boolean found = false;

        if (values != null)
        {
            for (int index = 0; index < values.length; ++index)
            {
                if (values[index] == value)
                {
                    return true;
                }
            }
        }

        return found;
    }

    // mode 1 splits on the separator, optionally cutting pieces at line breaks;
    // mode 2 splits on the separator and on newlines, skipping empty pieces and carriage returns
    public static final Vector split(String text, char separator, boolean lineBreaks, int mode)
    {
        // Any mode other than 1 or 2 returns this Vector empty, as null text does.
        Vector parts = new Vector();

        if (text != null)
        {
            int position;
            int end;
            int newline;
            int carriageReturn;

            if (mode == 1)
            {
                position = 0;
                end = 0;
                newline = 0;
                carriageReturn = 0;

                // With no separator anywhere, the whole text becomes one piece, even when it
                // contains line breaks.
                if (text.indexOf(separator) != -1)
                {
                    while (end < text.length())
                    {
                        // Past the last separator, the rest of the text becomes the final piece,
                        // so "a,b" gives "a" then "b", and "a," gives "a" then an empty string.
                        if ((end = text.indexOf(separator, position)) == -1)
                        {
                            parts.addElement(text.substring(position, text.length()));
                            break;
                        }

                        // With lineBreaks, a newline that lies before the separator and is not at
                        // index 0 becomes the cut point instead, and the newline is then skipped
                        // by position = end + 1. So "ab\ncd,e" gives "ab", "cd", "e".
                        if (lineBreaks)
                        {
                            newline = text.indexOf('\n', position);
                            carriageReturn = text.indexOf('\r', position);
                        }

                        if (newline > carriageReturn && newline > 0 && carriageReturn > 0)
                        {
                            newline = carriageReturn;
                        }
                        else if (end > newline && newline > 0)
                        {
                            end = newline;
                        }

                        parts.addElement(text.substring(position, end));
                        position = end + 1;
                    }
                }
                else
                {
                    parts.addElement(text);
                }
            }
            else if (mode == 2)
            {
                // Characters build up in buffer, and a separator emits the buffer only when it is
                // non-empty. A newline also emits a non-empty buffer and, with lineBreaks, adds an
                // empty string as a line marker. So "a,,b\nc" with ',' and lineBreaks gives "a",
                // "b", "", "c".
                StringBuffer buffer = new StringBuffer();

                for (position = 0; position < text.length(); ++position)
                {
                    char ch;

                    if ((ch = text.charAt(position)) == separator)
                    {
                        if (buffer.length() > 0)
                        {
                            parts.addElement(buffer.toString());
                            buffer.setLength(0);
                        }
                    }
                    else if (ch == '\n')
                    {
                        if (buffer.length() > 0)
                        {
                            parts.addElement(buffer.toString());
                        }

                        if (lineBreaks)
                        {
                            parts.addElement("");
                        }

                        buffer.setLength(0);
                    }
                    else if (ch != '\r')
                    {
                        buffer.append(ch);
                    }
                }

                if (buffer.length() > 0)
                {
                    parts.addElement(buffer.toString());
                }
            }
        }

        return parts;
    }
}

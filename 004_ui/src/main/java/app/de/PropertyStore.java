/*
 * Holds settings as string values in a public Hashtable and converts them on read to an int, an
 * int array, a string or a boolean, falling back to a caller-supplied default when a key is
 * missing.
 */
package app.de;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PropertyStore
{
    public Hashtable values;

    public PropertyStore()
    {
        values = new Hashtable();
    }

    public final boolean hasKey(String key)
    {
        return values.containsKey(key);
    }

    public final void clear()
    {
        values.clear();
    }

    public final synchronized int getInt(String key, int defaultValue)
    {
        String s = (String)values.get(key);
        int radix = 10;
        // A 0x prefix switches parsing to base 16, so "0x1F" gives 31 and "12" gives 12;
        // unparsable text is logged and the default is returned.
        if(s != null && s.startsWith("0x"))
        {
            s = s.substring(2);
            radix = 16;
        }
        int result = defaultValue;
        try {
        	result = s == null ? defaultValue : Integer.parseInt(s, radix);
			
		} catch (NumberFormatException e) {
			Debug.logLine("parseINt");
			e.printStackTrace();
		}
		
        return result;
    }

    public final synchronized int[] getIntArray(String key, int[] defaultValue)
    {
        int result[];
        String s = (String)values.get(key);
        // A missing or empty value gives the default; otherwise each comma-separated part is
        // parsed, and unlike in getInt, a bad part's NumberFormatException is not caught.
        if(s == null || s.equals(""))
            result = defaultValue;
        else
        {
            Vector v = ArrayUtil.split(s, ',', false, 2);
            result = new int[v.size()];
            int i = 0;
            for(Enumeration e2 = v.elements(); e2.hasMoreElements();)
            {
                result[i] = Integer.parseInt((String)e2.nextElement());
                i++;
            }

        }
        return result;
    }

    public final String getString(String key, String defaultValue)
    {
        String s = (String)values.get(key);
        return s == null ? defaultValue : s;
    }

    public void setValue(String key, String value)
    {
        values.put(key, value);
    }

    public final boolean getBoolean(String key)
    {
        Object s = values.get(key);
        // Only the exact string true counts, so "TRUE" gives false.
        return s == null ? false : s.equals("true");
    }
}

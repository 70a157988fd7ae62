/*
 * Loads the string table the first time a string is requested, then serves strings by id.
 * formatString places arguments at single-digit markers.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

// The string table: /snow/texts.txt, UTF-8, one "id=text" a line; {0}, {1}... take arguments
public class Texts
{
    private static Hashtable strings;

    public static String getString(int id)
    {
        // Loaded only once. If loading fails partway, the entries read so far stay and are not
        // reloaded.
        if (strings == null)
        {
            load();
        }
        String s = (String) strings.get(new Integer(id));
        // An unknown id gives an empty string rather than null.
        return s == null ? "" : s;
    }

    public static String formatString(int id, String[] args)
    {
        String s = getString(id);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Only one-digit markers count. "{0} points" with args {"50"} becomes "50 points",
            // while "{5}" with two args is copied unchanged.
            int n = i + 2 < s.length() && c == '{' && s.charAt(i + 2) == '}' ? s.charAt(i + 1) - '0' : -1;
            if (n >= 0 && n < args.length)
            {
                buffer.append(args[n]);
                i += 2;
            }
            else
            {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    private static void load()
    {
        strings = new Hashtable();
        try
        {
            InputStream in = Texts.class.getResourceAsStream("/snow/texts.txt");
            byte[] buffer = new byte[1024];
            int k;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is collected before decoding, so a multi-byte UTF-8 character split
            // across two 1024-byte reads still decodes intact.
            while ((k = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, k);
            }
            in.close();
            String text = new String(out.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length())
            {
                int end = text.indexOf('\n', start);
                if (end < 0)
                {
                    end = text.length();
                }
                String line = text.substring(start, end);
                int eq = line.indexOf('=');
                // A line with no key before '=' is skipped. The key is trimmed, while the value is
                // kept verbatim, including any later '='.
                if (eq > 0)
                {
                    // A key that is not a number makes parseInt throw, which ends loading and
                    // drops all later lines.
                    strings.put(new Integer(Integer.parseInt(line.substring(0, eq).trim())), line.substring(eq + 1));
                }
                start = end + 1;
            }
        }
        catch (Exception e) { }
    }
}

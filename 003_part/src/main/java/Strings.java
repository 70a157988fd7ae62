import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The texts of the current language, by number. A table has one "number=text" a line; "\n" in a
 * text is a line break and %s is replaced by the argument of get(int, String).
 */
public class Strings
{
	private static Hashtable texts = new Hashtable();

	public static void load(String resource) throws IOException
	{
		InputStream in = Strings.class.getResourceAsStream(resource);
		if (in == null)
		{
			throw new IOException("no string table " + resource);
		}
		String table = new String(IoUtil.readAll(in), "UTF-8");
		in.close();
		Hashtable loaded = new Hashtable();
		int start = 0;
		while (start < table.length())
		{
			int end = table.indexOf('\n', start);
			if (end == -1)
			{
				end = table.length();
			}
			String line = table.substring(start, end);
			int equals = line.indexOf('=');
			if (equals > 0)
			{
				loaded.put(new Integer(Integer.parseInt(line.substring(0, equals).trim())), unescape(line.substring(equals + 1)));
			}
			start = end + 1;
		}
		texts = loaded;
	}

	private static String unescape(String text)
	{
		StringBuffer result = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n')
			{
				result.append('\n');
				i++;
			}
			else if (c != '\r')
			{
				result.append(c);
			}
		}
		return result.toString();
	}

	public static String get(int index)
	{
		String text = (String) texts.get(new Integer(index));
		return text == null ? "" : text;
	}

	public static String get(int index, String argument)
	{
		String text = get(index);
		int at = text.indexOf("%s");
		return at < 0 ? text : text.substring(0, at) + argument + text.substring(at + 2);
	}
}

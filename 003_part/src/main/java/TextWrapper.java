/*
 * Splits a text at each line break, then breaks each piece into lines no wider than the width in
 * the given font. It cuts at the last space before the overflow when there is one, and mid-word
 * when there is not.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks a text into the lines that fit a width, at spaces and line breaks.
 */
public class TextWrapper {

	public static String[] wrap(String text, Font font, int width, int height) {
		Vector lines = new Vector();
		int start = 0;
		// The comparison includes equality, so a text ending in a break also gives a final empty
		// line. For example, "a\n" gives "a" and "".
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			wrapLine(text.substring(start, end), font, width, lines);
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static void wrapLine(String line, Font font, int width, Vector lines) {
		while (font.stringWidth(line) > width && line.length() > 1) {
			int cut = line.length();
			// Shortens the cut until the prefix fits. It keeps at least one character, so each
			// pass removes text even when a single character is too wide.
			while (cut > 1 && font.substringWidth(line, 0, cut) > width) {
				cut--;
			}
			// The space search starts at the cut. A space at index 0 is not used, because it would
			// give an empty line.
			int space = line.lastIndexOf(' ', cut);
			if (space > 0) {
				cut = space;
			}
			lines.addElement(line.substring(0, cut));
			// When cutting at a space, the space itself is dropped from the next line.
			line = line.substring(space > 0 ? cut + 1 : cut);
		}
		lines.addElement(line);
	}
}

/*
 * Keeps one static text box: open sets its bounds and colours, and setText splits the text into
 * wrapped lines. render draws the lines visible from the current top line, and scroll moves that
 * line within range. isAtEnd reports whether the last line is shown, and render uses it to draw
 * the more-below arrow.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A word-wrapped text box that scrolls a line at a time; the two characters \n break a line.
public class MessageBox
{
    private static int boxX, boxY, boxW, boxH;
    private static int[] colors;
    private static Vector lines = new Vector();
    private static int top;
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static void open(int x, int y, int w, int h, int alpha, int style, int[] c)
    {
        boxX = x;
        boxY = y;
        boxW = w;
        boxH = h;
        colors = c;
        lines.removeAllElements();
        top = 0;
    }

    public static void setText(String text)
    {
        lines.removeAllElements();
        top = 0;
        int start = 0;
        // Using <= lets the piece after the last separator through. Text ending in a separator
        // gets an empty last line, and empty text gives one empty line.
        while (start <= text.length())
        {
            // The separator is a backslash followed by n, two characters, which is why the next
            // search starts at end + 2.
            int end = text.indexOf("\\n", start);
            if (end < 0)
            {
                end = text.length();
            }
            wrap(text.substring(start, end));
            start = end + 2;
        }
    }

    private static void wrap(String paragraph)
    {
        // Leaves 4 pixels of padding on each side.
        int width = boxW - 8;
        String line = "";
        int start = 0;
        while (start < paragraph.length())
        {
            int end = paragraph.indexOf(' ', start);
            if (end < 0)
            {
                end = paragraph.length();
            }
            String word = paragraph.substring(start, end);
            String longer = line.length() == 0 ? word : line + " " + word;
            // A word wider than the box still goes on a line of its own, because an empty line
            // never breaks.
            if (line.length() > 0 && font.stringWidth(longer) > width)
            {
                lines.addElement(line);
                line = word;
            }
            else
            {
                line = longer;
            }
            start = end + 1;
        }
        lines.addElement(line);
    }

    private static int visibleLines()
    {
        // A box 60 high with a 13-pixel font shows (60 - 8) / 13 = 4 lines, and never fewer than
        // 1.
        return Math.max(1, (boxH - 8) / font.getHeight());
    }

    public static void render(Graphics g)
    {
        // colors[1] fills the box, colors[0] draws the border, and colors[2] is used for the text
        // and the arrow.
        g.setColor(colors[1]);
        g.fillRect(boxX, boxY, boxW, boxH);
        g.setColor(colors[0]);
        g.drawRect(boxX, boxY, boxW - 1, boxH - 1);
        g.setColor(colors[2]);
        g.setFont(font);
        int n = Math.min(visibleLines(), lines.size() - top);
        for (int i = 0; i < n; i++)
        {
            g.drawString((String) lines.elementAt(top + i), boxX + 4, boxY + 4 + i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        if (!isAtEnd())
        {
            int x = boxX + boxW - 8;
            int y = boxY + boxH - 7;
            g.fillTriangle(x, y, x + 6, y, x + 3, y + 4);
        }
    }

    public static void scroll(int direction)
    {
        // With 10 lines and 4 visible, top stays between 0 and 6. When fewer lines than fit are
        // present, the negative upper bound pins top at 0.
        top = Math.max(0, Math.min(top + direction, lines.size() - visibleLines()));
    }

    public static boolean isAtEnd()
    {
        return top + visibleLines() >= lines.size();
    }

    public static void close()
    {
        lines.removeAllElements();
        top = 0;
    }
}

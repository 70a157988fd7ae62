package app.de;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedLabel extends Widget {

    /**
     * The text that is displayed in the label. When {@link #wrap} is
     * <em>true</em> the text is wrapped on whole words according to the
     * width of the label; a word wider than the label gets a line of its own.
     */
    public String text;

    /**
     * The lines of text to be painted.
     */
    private Vector lines;

    /**
     * Is line wrapping enabled?
     */
    public boolean wrap = true;

    /**
     * The horizontal alignment: 4 aligns right, 16 centres, any other
     * value aligns left.
     */
    public short alignment2 = 2;

    /**
     * Constructs a new label using default properties.
     */
    public WrappedLabel() {
        this(null, "");
    }

    /**
     * Constructs a new label using default properties.
     *
     * @param name name of the widget
     */
    public WrappedLabel(final String name) {
        this(name, "");
    }

    /**
     * Constructs a label with specified text.
     *
     * @param name name of the widget
     * @param text text to be displayed in the label
     */
    public WrappedLabel(final String name, final String text) {
        super(name);
        setText(text);
    }

    /**
     * Sets the above property.
     *
     * @param text the visible text of the label
     */
    public final void setText(final String text) {
        this.text = text;
        layoutText();
    }

    public final void setWidth(final int width) {
        super.setWidth(width);
        layoutText();
    }

    /**
     * Wraps the text in lines and grows the preferred size of the label
     * to fit the longest word and all lines, then adds the margins.
     */
    public final void layoutText() {
        lines = new Vector();

        if (text == null || width < 1) return;
        final Font f = getFont();
        int maxW = 0, h = 0;

        if (!wrap) {
            final String s1 = text;
            lines.addElement(s1);

            final int w = f.stringWidth(s1);
            final int ph = f.getHeight();
            if (preferredHeight < ph) setPreferredHeight(ph);
            if (preferredWidth < w) setPreferredWidth(w);
            return;
        }

        // split the text into words; every line break adds an empty word
        final Vector wordH = new Vector();

        // temp buffer holding the word currently being read
        StringBuffer labelStrBuf = new StringBuffer();

        char ch;
        for (int i = 0; i < text.length(); i++) {
            if ((ch = text.charAt(i)) == ' ') {
                if (labelStrBuf.length() > 0) {
                    wordH.addElement(labelStrBuf.toString());
                    labelStrBuf.setLength(0);
                }
            } else if (ch == '\n') {
                if (labelStrBuf.length() > 0)
                    wordH.addElement(labelStrBuf.toString());
                if (wrap) wordH.addElement("");
                labelStrBuf.setLength(0);
            } else if (ch == '\r') {
                continue;
            } else {
                labelStrBuf.append(ch);
            }
        }
        if (labelStrBuf.length() > 0) wordH.addElement(labelStrBuf.toString());

        // join the words into lines that fit the label's width;
        // an empty word ends the current line

        labelStrBuf = new StringBuffer();

        final String strSpace = " ";

        int lineLen = 0;
        int wordLen = 0;
        int spaceWidth = f.charWidth(' ');
        for (Enumeration e = wordH.elements(); e.hasMoreElements();) {
            final String s1 = (String) e.nextElement();
            wordLen = f.stringWidth(s1);
            if (wordLen > maxW) maxW = wordLen;

            // continue stringing words together while they still fit on the line
            if (wordLen <= width - marginTop - marginLeft
                    && lineLen + spaceWidth + wordLen <= width - marginTop - marginLeft
                    && wordLen != 0) {
                labelStrBuf = new StringBuffer().append(labelStrBuf).append(strSpace).append(s1);
                lineLen += spaceWidth + wordLen;
                continue;
            }
            // flush what we have so far
            if (lineLen > 0) {
                lines.addElement(labelStrBuf.toString());

                labelStrBuf = new StringBuffer();
                lineLen = 0;
                h += f.getHeight();
            }
            // start a new line only when there actually is some string
            if (wordLen > 0) {
                labelStrBuf = new StringBuffer().append(s1);
                lineLen = wordLen;
            }
        }
        // if label buffer is not cleaned yet, flush it into the
        // line array
        if (lineLen > 0) {
            lines.addElement(labelStrBuf.toString());
            h += f.getHeight();
        }

        if (image != null) {
            if (image.getWidth() > maxW) maxW = image.getWidth();
            if (image.getHeight() > h) h = image.getHeight();
        }

        if (preferredWidth < maxW) setPreferredWidth(maxW);
        if (preferredHeight < h) setPreferredHeight(h);

        setPreferredHeight(preferredHeight + marginRight + marginBottom);
        setPreferredWidth(preferredWidth + marginTop + marginLeft);
    }

    public final void paint(final Graphics g) {
        if (!isVisible()) return;
        super.paint(g);
        if (lines.size() > 0) {
            // text colour
            g.setColor(scrollPosition);
            //paint the text
            int textY = y + marginRight;
            int textX = x + marginTop;
            String line;
            for (Enumeration e = lines.elements(); e.hasMoreElements();) {
                line = (String) e.nextElement();

                switch (alignment2) {
                    case 4:
                        // right aligned
                        textX += width - marginLeft - marginTop;
                        textX -= g.getFont().stringWidth(line);
                        break;
                    case 16:
                        // centred
                        textX += (width - g.getFont().stringWidth(line)) / 2;

                        if (lines.size() == 1)
                            textY += (getHeight2() - g.getFont().getHeight()) / 2;
                        break;
                    default:
                        break;
                }

                if (!wrap) {
                    // a single line, centred vertically
                    g.drawString(line, textX,
                            textY + (getHeight2() - g.getFont().getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                }

                g.drawString(line, textX, textY,
                        Graphics.TOP | Graphics.LEFT);
                textY += g.getFont().getHeight();
                textX = x + marginTop;
            }
        }
    }

    public final void alignX(final int alignment) {
        alignment2 = (short) alignment;
    }

    /**
     * Sets the above property.
     *
     * @param wrap <em>true</em> and text will be wrapped according to label's width
     */
    public final void setWrap(final boolean wrap) {
        if (this.wrap == wrap) return;
        this.wrap = wrap;
        layoutText();
    }

}

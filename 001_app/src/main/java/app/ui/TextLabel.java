/*
 * Text widget that breaks its string into lines, records their measured size as content width and
 * height, and draws them with left, right or centered alignment. Setting the text, the width or
 * the wrap flag recomputes the lines, so paint only walks the stored list. With wrap off, the
 * whole string is one line drawn vertically centered.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget {
	public String text;
	private Vector lines;
	public boolean wrap = true;
	public short alignment = 2;

	public TextLabel(){
		this(null, "");
	}

	public TextLabel(String id){
		this(id, "");
	}

	public TextLabel(String id, String content){
		super(id);
		setText(content);
	}

	public final void setText(String content){
		this.text = content;

		layoutLines();
	}

	public final void setWidth(int width) {
		super.setWidth(width);
		layoutLines();
	}

	public final void layoutLines(){
		lines = new Vector<String>();

		// With no text or a width under 1 the line list stays empty and paint draws nothing, until
		// a later setWidth or setText lays out again.
		if(text == null || width < 1)
			return;

		Font font = this.getFont();

		int maxWidth = 0;
		int maxHeight = 0;
		// if we want just show the entire string by default
		if(!wrap) {
			int stringWidth;
			String s = text;
			lines.addElement(s);
			stringWidth = font.stringWidth(s);
			int stringHeight = font.getHeight();
			if (contentHeight < stringHeight) {
				setContentHeight(stringHeight);
			}

			if (contentWidth < stringWidth) {
				setContentWidth(stringWidth);
			}
		} else {
			// Step 1 splits on spaces, drops carriage returns, and turns each newline into an
			// empty word that forces a line break.
			Vector words = new Vector();

			StringBuffer s = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == ' ') {
					if (s.length() > 0) {
						words.addElement(s.toString());
						s.setLength(0);
					}
				} else if (c == '\n') {
					if (s.length() > 0) {
						words.addElement(s.toString());
					}
					if (wrap) {
						words.addElement("");
					}
					s.setLength(0);
				} else if (c != '\r') {
					s.append(c);
				}
			}
			if (s.length() > 0) {
				words.addElement(s.toString());
			}

			s = new StringBuffer();

			// Step 2: Distribute the words into lines.
			int lineW = 0;
			int spaceW = font.charWidth(' ');
			for (Enumeration e = words.elements(); e.hasMoreElements();) {
				String word = (String) e.nextElement();
				int w;
				if ((w = font.stringWidth(word)) > maxWidth) {
					maxWidth = w;
				}
				// A word starts a new line when it would overflow the inner width or is the empty
				// break marker. A word wider than the whole inner width is placed alone, not
				// split. Consecutive newlines give no blank line, since the marker only flushes a
				// non-empty line; for example, a, two newlines, then b yields just the lines a and
				// b.
				if (w > (width - padRight - padLeft)
						|| (lineW + spaceW + w) > (width - padRight - padLeft)
						|| w == 0) {
					if (lineW > 0) {
						lines.addElement(s.toString());
						s.setLength(0);
						lineW = 0;
						maxHeight += font.getHeight();
					}
					if (w > 0) {
						s.append(word);
						lineW = w;
					}
				} else {
					if (s.length() > 0) {
						s.append(' ');
					}
					s.append(word);
					lineW += spaceW + w;
				}
			}
			if (lineW > 0) {
				lines.addElement(s.toString());
				maxHeight += font.getHeight();
			}

			if (image != null) {
				if (image.getWidth() > maxWidth) {
					maxWidth = image.getWidth();
				}
				if (image.getHeight() > maxHeight) {
					maxHeight = image.getHeight();
				}
			}

			if (contentWidth < maxWidth) {
				setContentWidth(maxWidth);
			}
			if (contentHeight < maxHeight) {
				setContentHeight(maxHeight);
			}
			this.setContentHeight(this.contentHeight + this.padTop + this.padBottom);
			this.setContentWidth(this.contentWidth + this.padRight + this.padLeft);
		}
	}

	public final void paint(Graphics g) {
		if (!isVisible()) {
			return;
		}
		super.paint(g);

		if(lines.size() > 0) {
		g.setColor(color);

		int sy = posY + padTop;
		Enumeration e = lines.elements();
		// Lines start at posX plus padRight; each alignment offset is added to that start and
		// reset after every line.
		int sx = posX + padRight;

		while (e.hasMoreElements()) {
			String s = (String) e.nextElement();
			switch (alignment) {
			// Alignment 4 pushes the line against the right inner edge. Alignment 16 centers it
			// across the full width and, for a single line, also centers it vertically.
			case 4:
				sx += width - padLeft - padRight - g.getFont().stringWidth(s);
				break;
			case 16:
				sx += (width - g.getFont().stringWidth(s)) / 2;
				if (lines.size() == 1) {
					sy += (this.getHeight2() - g.getFont().getHeight()) / 2;
				}
				break;
			default:
				break;
			}
			// Unwrapped text is drawn once, centered in the widget height, and painting stops.
			if (!wrap) {
				g.drawString(s, sx, sy + ((this.getHeight2() - g.getFont().getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
				return;
			}
			g.drawString(s, sx, sy, Graphics.LEFT | Graphics.TOP);
			sy += g.getFont().getHeight();
			sx = posX + padRight;
		}
		}
	}

	public final void setAlignment(int alignment) {
		this.alignment = (short) alignment;
	}

	public final void setWrap(boolean wrap) {
		if (this.wrap == wrap) {
			return;
		}
		this.wrap = wrap;
		layoutLines();
	}
}

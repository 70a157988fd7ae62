package app.de;

import java.util.Vector;

/** A billing answer: its message (text, dialog type, follow-up url in title) and its choices. */
public final class Catalog extends DialogInfo {

	public Vector items = new Vector();
}

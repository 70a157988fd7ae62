/*
 * Puts images into the inherited values table; getImage returns null when the key holds no Image.
 */
package app.de;

import javax.microedition.lcdui.Image;

/** The skin's properties with its images. */
public class ThemeChild extends PropertyStore {

	public final void putImage(String key, Image image) {
		values.put(key, image);
	}

	public final Image getImage(String key) {
		Object o = values.get(key);
		return (o instanceof Image) ? (Image) o : null;
	}
}

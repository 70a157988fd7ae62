/*
 * Stores form values and turns any value whose key ends in an image suffix into an Image loaded
 * through ResourceManager, sized to the canvas width. A 1x1 placeholder is stored when no image is
 * available yet. countImageResources counts the distinct image URLs that are not yet held as
 * Images or cached by ResourceManager.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class FormItems extends ImageCache {
	
	/**
	 * Stored when getImage returns null, so image keys written by put always hold an Image.
	 */
	private static final Image placeholderImage = Image.createImage(1, 1);
	
	/**
	 * Passed to every getImage call that put makes.
	 */
	public Refreshable imageListener;
	
	public final int countImageResources() {
		String key;
		Object value;
		Vector imageUrlList = new Vector();
		for (Enumeration i = super.values.keys(); i.hasMoreElements();) {
			key = (String) i.nextElement();
			if (key.endsWith(".img") || key.endsWith(".img_on") || key.endsWith(".img_off")
					|| key.endsWith(".vScroll_img") || key.endsWith(".hScroll_img")) {
				value = super.values.get(key);
				if (!(value instanceof Image)) {
					if (!ResourceManager.getInstance().hasImage(value.toString())) {
						// Duplicates are counted once, so two keys pointing at the same URL add 1.
						if (!imageUrlList.contains(value)) {
							imageUrlList.addElement(value);
						}
					}
				}
			}
		}
		return imageUrlList.size();
	}
	
	public final void put(String key, String value) {
		if (key.endsWith(".img") || key.endsWith(".img_on") || key.endsWith(".img_off")
				|| key.endsWith(".vScroll_img") || key.endsWith(".hScroll_img")) {
			// The canvas width is passed to getImage as the size to load the image at.
			int width = ((Displayable) Dispatcher.getInstance().canvas).getWidth();
			Image image = ResourceManager.getInstance().getImage(value, width, this.imageListener);
			if (image == null) {
				image = placeholderImage;
			}
			super.putImage(key, image);
		}
		else {
			super.put(key, value);
		}
	}
}

/*
 * Swaps a label between two images as bound keys go down and up. handleEvent matches the key
 * against keyCodes, flips the selected flag and the image, and then calls the empty onSelect or
 * onDeselect hook that subclasses can fill.
 */
package app.de;

import javax.microedition.lcdui.Image;

/** A label bound to keys: pressing one shows the selected image and calls onSelect, releasing it onDeselect. */
public class ToggleImageButton extends WrappedLabel implements KeyBinding {

	public Image selectedImage;
	public Image normalImage;
	public int[] keyCodes;
	private boolean selected;

	public ToggleImageButton(String id) {
		super(id);
	}

	public final boolean handleEvent(InputEvent event) {
		if (event instanceof KeyPress) {
			KeyPress key = (KeyPress) event;
			if (ArrayUtil.contains(keyCodes, key.keyCode)) {
				// A modifiers value of 1 selects. Any other value deselects only while selected,
				// so repeated releases fire onDeselect once.
				if (key.modifiers == 1) {
					selected = true;
					if (selectedImage != null) {
						setImage(selectedImage);
					}
					onSelect();
				} else if (selected) {
					selected = false;
					if (normalImage != null) {
						setImage(normalImage);
					}
					onDeselect();
				}
				if (isVisible()) {
					repaint();
				}
				// A matching key is consumed even when the state does not change.
				event.markDone();
			}
		}
		return event.done;
	}

	public void onSelect() {
	}

	public void onDeselect() {
	}

	public final int[] getKeyCodes() {
		return keyCodes;
	}

	public final void setKeyCodes(int[] keyCodes) {
		this.keyCodes = keyCodes;
	}
}

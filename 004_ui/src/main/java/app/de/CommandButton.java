/*
 * Button that records whether it was last selected (1) or deselected (0) and reports each change,
 * with its fixed action code, to an optional listener. The label id and that state are read back
 * through getWidth and getAlignment.
 */
package app.de;

public final class CommandButton extends ToggleImageButton implements
		Layoutable {

	private int labelId;
	private int actionCode;
	public ActionListener listener;
	private byte state;

	public CommandButton(String id, int labelId, int actionCode) {
		super(id);
		this.labelId = labelId;
		this.actionCode = actionCode;
		alignX(16);
	}

	public CommandButton(String id, int labelId, int actionCode,
			ActionListener listener) {
		this(id, labelId, actionCode);
		this.listener = listener;
	}

	/**
	 * The listener is called with the same code on both changes, so it tells them apart through
	 * getAlignment: 0 here, 1 after onSelect.
	 */
	public final void onDeselect() {
		state = 0;
		if (listener != null) {
			listener.handleKey(this, actionCode);
		}
	}

	public final void onSelect() {
		state = 1;
		if (listener != null) {
			listener.handleKey(this, actionCode);
		}
	}

	public final void setText2(String text) {
		setText(text);
	}

	public final int getWidth() {
		return labelId;
	}

	public final byte getAlignment() {
		return state;
	}

}

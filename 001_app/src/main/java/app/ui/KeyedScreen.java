/*
 * Tracks an active state for a label that is driven by key events. A press or release of any key
 * code in keys swaps the image, calls a subclass hook, repaints if visible, and consumes the
 * event. Other events pass through unconsumed.
 */
package app.ui;

import javax.microedition.lcdui.Image;

/**
 * <p>Description: KeyedScreen</p>
 */
public class KeyedScreen extends TextLabel implements IntListSink {

	public Image icon;
	public Image activeIcon;
	private boolean active;
	public int[] keys = null;
	/**
	 * Constructs KeyedScreen
	 *
	 * @param name String
	 */
	public KeyedScreen(String name) {
		super(name);
	}

	/**
	 * Constructs KeyedScreen
	 */
	public KeyedScreen() {
		this(null);
	}

	/**
	 * Handles key events for the configured keys.
	 *
	 * @param e Event
	 * @return boolean
	 */
	public final boolean handleEvent( Event e )
	{
		if ( e instanceof KeyEvent )
		{
			KeyEvent keyEvent = (KeyEvent) e;
			if ( MediaUtil.contains(keys,keyEvent.keyCode))
			{
				// Type 1 always sets active and calls onActivate, even when already active. Type 0
				// acts only when active, so a release without an earlier press is ignored.
				switch ( keyEvent.type )
				{
					case 0:
						{
							if ( active )
							{
								active = false;
								if ( activeIcon != null )
								{
									setImage(activeIcon);
								}
								onDeactivate();
							}
						}
						break;

					case 1:
						{
							active = true;
							if ( icon != null )
							{
								setImage(icon);
							}
							onActivate();
						}
						break;
				}

				if ( isVisible() )
				{
					requestRepaint();
				}

				// Matched events are consumed for every type, including types other than 0 and 1.
				e.consume();
			}
		}

		return e.consumed;
	}

	public void onDeactivate() {

	}

	public void onActivate() {

	}

	/**
	 * Stores the caller's array itself, so later changes to it alter which keys match.
	 */
	public final void setValues(int[] a)
	{
		keys = a;
	}

	public final int[] getValues()
	{
		return keys;
	}
}

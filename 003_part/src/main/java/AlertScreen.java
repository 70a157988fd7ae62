/*
 * Shows a device alert and then a chosen screen. show() records the next screen and passes both to
 * Display.setCurrent, and commandAction switches to that screen on the dismiss command.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * An alert of the device, followed by the screen given to show().
 */
public class AlertScreen extends Alert implements CommandListener
{
	private Displayable next;

	public AlertScreen(String title, String text, Image image, AlertType type, AttributeSet attributes)
	{
		super(title, text, image, type);
	}

	public static void show(Display display, AlertScreen alert, Displayable next)
	{
		alert.next = next;
		display.setCurrent(alert, next);
	}

	public void commandAction(Command c, Displayable d)
	{
		// Any other command, or a null next screen, leaves the display unchanged.
		if (c == DISMISS_COMMAND && next != null)
		{
			Layout.display.setCurrent(next);
		}
	}
}

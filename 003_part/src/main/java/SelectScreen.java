import javax.microedition.lcdui.Command;

public class SelectScreen {

	/** Sent to the previous screen when a screen returns to it. */
	public static final Command RETURN = new Command("Return", Command.BACK, 1);
}

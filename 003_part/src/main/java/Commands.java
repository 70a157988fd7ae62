/*
 * Keeps the application's commands in public static fields so any screen can attach them. init
 * creates the single instance and fills the fields, and reload must run again after the language
 * changes so the labels follow the new texts. Each command takes its label from the text table by
 * number, plus a command type and a priority.
 */
import javax.microedition.lcdui.Command;

/**
 * The commands of the application, labelled in the current language (texts 240 to 262).
 */
public class Commands
{
	/**
	 * These fields stay null until init runs. reload replaces every object, so a screen still
	 * holding an old command keeps its old label and no longer matches the new field by identity.
	 */
	public static Command OK, BACK, CANCEL, EXIT, YES, NO, SELECT, SELECT_ITEM, UPLOAD, HELP, ABOUT, INFO,
			SETTINGS, CLOSE, CONTINUE, SEND, EDIT, DELETE_TEXT, ADD_TAG, EDIT_TAG, DELETE_TAG, DELETE_ALL_TAGS,
			proceed;

	private static Commands instance;

	public static void init()
	{
		instance = new Commands();
		instance.reload();
	}

	public static Commands getInstance()
	{
		return instance;
	}

	/** Creates the commands again with the texts of the language loaded last. */
	public void reload()
	{
		OK = command(240, Command.OK, 1);
		BACK = command(241, Command.BACK, 1);
		CANCEL = command(242, Command.CANCEL, 1);
		EXIT = command(243, Command.EXIT, 9);
		YES = command(244, Command.OK, 1);
		NO = command(245, Command.CANCEL, 1);
		SELECT = command(246, Command.OK, 1);
		SELECT_ITEM = command(247, Command.OK, 1);
		UPLOAD = command(248, Command.SCREEN, 2);
		HELP = command(249, Command.HELP, 8);
		ABOUT = command(250, Command.SCREEN, 6);
		INFO = command(251, Command.SCREEN, 7);
		SETTINGS = command(252, Command.SCREEN, 9);
		CLOSE = command(253, Command.BACK, 1);
		CONTINUE = command(254, Command.OK, 1);
		SEND = command(255, Command.OK, 1);
		EDIT = command(256, Command.ITEM, 3);
		DELETE_TEXT = command(257, Command.ITEM, 4);
		ADD_TAG = command(258, Command.ITEM, 3);
		EDIT_TAG = command(259, Command.ITEM, 4);
		DELETE_TAG = command(260, Command.ITEM, 5);
		DELETE_ALL_TAGS = command(261, Command.ITEM, 6);
		proceed = command(262, Command.OK, 1);
	}

	/**
	 * The device prefers lower priority numbers when placing commands; e.g. EXIT at 9 sorts after
	 * BACK at 1.
	 */
	private static Command command(int text, int type, int priority)
	{
		return new Command(Strings.get(text), type, priority);
	}
}

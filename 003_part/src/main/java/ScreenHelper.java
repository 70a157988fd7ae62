import javax.microedition.lcdui.Command;

public final class ScreenHelper
{
	private ScreenHelper()
	{
	}

	public static void dispatchCommand(Command c, 
	                                   Command originC,
	                                   ScreenHost screen)
	{
		screen.handleCommand(c, originC);
	}

	public static boolean isReady(ScreenHost screen)
	{
		return screen.isActive();
	}

	public static void setDimensions(ScreenHost screen, int size)
	{
		ItemContainer container = screen.container;
		if (container != null)
		{
			container.cellWidth = size;
			container.cellHeight = size;
		}
	}
}

/*
 * Static helpers that forward a command to a screen, report whether it is active, and set square
 * cell sizes on its container.
 */
import javax.microedition.lcdui.Command;

public final class ScreenHelper
{
	private ScreenHelper()
	{
	}

	public static void dispatchCommand(Command c, 
	                                   Command originC,
	                                   BaseScreen screen)
	{
		screen.handleCommand(c, originC);
	}

	public static boolean isReady(BaseScreen screen)
	{
		return screen.isActive();
	}

	public static void setDimensions(BaseScreen screen, int size)
	{
		ItemContainer container = screen.container;
		// A screen without a container is left unchanged.
		if (container != null)
		{
			container.cellWidth = size;
			container.cellHeight = size;
		}
	}
}

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

/**
 * A controller of one part of the application: it owns its screens and switches between its states.
 */
public interface AppController extends CommandListener {

	public void start();

	public void stop();

	public void pause();

	public void setState(int state);

	public int getState();

	public int getMode();

	public ModelFacade getModel();

	public PixotaMIDlet getMidlet();

	public Display getDisplay();

	public String getCaption();
}

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The main menu: photo gallery, settings, albums and exit; the about, help, info and exit
 * commands go to the MIDlet. On its first start it resumes the uploads left pending.
 */
public class MenuController implements AppController {

	private PixotaMIDlet midlet;
	private ModelFacade model;
	private AlbumListView menu;
	private boolean started;

	/**
	 * Made once the MIDlet has set its first screen; waits until that screen is shown, as the
	 * MIDlet only switches screens from a shown one.
	 */
	public MenuController(PixotaMIDlet midlet, ModelFacade model) {
		this.midlet = midlet;
		this.model = model;
		Display display = Display.getDisplay(midlet);
		for (int i = 0; i < 100 && display.getCurrent() == null; i++) {
			ThreadUtil.sleep(20);
		}
	}

	public void start() {
		if (!started) {
			started = true;
			model.resumePendingUploads();
			model.suspendSync();
		}
		if (menu == null) {
			menu = new AlbumListView(Strings.get(232), Choice.IMPLICIT, Layout.mainStyle);
			for (int i = 0; i < PixotaMIDlet.menuLabels.length; i++) {
				menu.append(PixotaMIDlet.menuLabels[i], null);
			}
			menu.addCommand(Commands.ABOUT);
			menu.addCommand(Commands.HELP);
			menu.addCommand(Commands.INFO);
			menu.addCommand(Commands.SETTINGS);
			menu.setCommandListener(this);
		}
		midlet.setScreen(menu);
	}

	public void commandAction(Command c, Displayable d) {
		if (c != AlbumListView.SELECT_COMMAND) {
			midlet.commandAction(c, d);
			return;
		}
		setState(menu.getSelectedIndex());
	}

	/** Opens the entry: 0 gallery, 1 settings, 2 albums, 3 exit. */
	public void setState(int entry) {
		if (entry == 0) {
			midlet.setCurrentController2(new PhotoalbumController(midlet, model));
		} else if (entry == 1 || entry == 2) {
			SettingsController settings = new SettingsController(midlet, model);
			midlet.setCurrentController2(settings);
			if (entry == 2) {
				settings.setState(5);
			}
		} else if (entry == 3) {
			midlet.showSettings();
		}
	}

	public int getState() {
		return menu == null ? -1 : menu.getSelectedIndex();
	}

	public void stop() {
	}

	public void pause() {
	}

	public int getMode() {
		return 0;
	}

	public ModelFacade getModel() {
		return model;
	}

	public PixotaMIDlet getMidlet() {
		return midlet;
	}

	public Display getDisplay() {
		return Display.getDisplay(midlet);
	}

	public String getCaption() {
		return Strings.get(232);
	}
}

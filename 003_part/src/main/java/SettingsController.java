/*
 * Drives the settings screens as a state machine. setState builds the screen for a state,
 * commandAction and select read the user's choice and move between states, and onModelEvent
 * finishes the destination update that state 4 begins. States 1 and 4 hand off to a form or to a
 * background thread. Every other state builds a new AlbumListView with this controller as its
 * listener. The constructor registers the controller with the model, which is how model events
 * reach it.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The settings: the list (0), the destination account (1), the network (2), the upload defaults
 * (3), the destination update (4) and the albums (5).
 */
public class SettingsController implements AppController, ModelListener {

	public static final Command NEW_ALBUM = new Command(Strings.get(300), Command.SCREEN, 2);
	public static final Command SYNC = new Command(Strings.get(301), Command.SCREEN, 3);

	private PixotaMIDlet midlet;
	private ModelFacade model;
	/**
	 * Minus one means stopped: stop() sets it, and onModelEvent ignores updates unless the state
	 * is 4.
	 */
	private int state = -1;
	private AlbumListView list;
	private TextBox albumName;

	public SettingsController(PixotaMIDlet midlet, ModelFacade model) {
		this.midlet = midlet;
		this.model = model;
		model.addListener(this);
	}

	public void start() {
		setState(0);
	}

	public void stop() {
		state = -1;
	}

	public void pause() {
	}

	public void setState(int newState) {
		state = newState;
		// The account form gets the current destination's id and priorState 0. Its result comes
		// back through returnWithResult, and its OK or BACK returns to state 0.
		if (newState == 1) {
			Hashtable parameters = new Hashtable();
			parameters.put("destinationId", model.getCurrentDestination().getId());
			parameters.put("priorState", new Integer(0));
			Notifier account = new Notifier(this, Strings.get(287), parameters);
			account.addCommand(Commands.OK);
			account.addCommand(Commands.BACK);
			midlet.setScreen(account);
			return;
		}
		if (newState == 4) {
			// The update runs off the event thread, so the waiting form can show. The outcome
			// arrives through onModelEvent, not here.
			new Thread() {
				public void run() {
					midlet.showWaitingForm2(null, Strings.get(297));
					model.startDestinationUpdate(model);
				}
			}.start();
			return;
		}
		// Each list state builds a new list, so the list field refers to the list shown last.
		// States 1 and 4 return earlier and leave it as it was.
		list = new AlbumListView(Strings.get(63), Choice.IMPLICIT);
		if (newState == 0) {
			// Five entries, from texts 287 to 291. select maps entry i to state i + 1, so entries
			// 0 to 4 open states 1 to 5.
			for (int i = 287; i <= 291; i++) {
				list.append(Strings.get(i), null);
			}
		} else if (newState == 2) {
			list.append(Strings.get(292), null);
			list.append(Strings.get(293), null);
			// Index 1 is shown as selected when networkMode is 101, and index 0 otherwise, which
			// matches the mapping used in select.
			list.setSelectedIndex(model.getSettings().networkMode == 101 ? 1 : 0, true);
		} else if (newState == 3) {
			for (int i = 0; i < 3; i++) {
				list.append(Strings.get(294 + i), null);
			}
			// Modes 200 to 202 map to indices 0 to 2. For example, mode 201 preselects the second
			// entry.
			list.setSelectedIndex(model.getSettings().mode - 200, true);
		} else if (newState == 5) {
			list.setTitle(Strings.get(291));
			Enumeration albums = model.loadAlbumMap().elements();
			while (albums.hasMoreElements()) {
				list.append(((ActionPayload) albums.nextElement()).getName(), null);
			}
			list.addCommand(NEW_ALBUM);
			list.addCommand(SYNC);
		}
		list.addCommand(Commands.BACK);
		list.setCommandListener(this);
		midlet.setScreen(list);
	}

	public void commandAction(Command c, Displayable d) {
		// The text box is checked first because its OK and BACK would otherwise be taken as
		// leaving a list. Either way the album list is rebuilt, and only a non-empty name is
		// added.
		if (d == albumName) {
			if (c == Commands.OK && albumName.getString().length() > 0) {
				model.addAlbum2(albumName.getString(), "public");
			}
			setState(5);
		} else if (c == Commands.BACK || c == Commands.OK) {
			if (state == 0) {
				midlet.returnToMenu();
			} else {
				setState(0);
			}
		} else if (c == NEW_ALBUM) {
			albumName = new TextBox(Strings.get(302), "", 40, TextField.ANY);
			albumName.addCommand(Commands.OK);
			albumName.addCommand(Commands.BACK);
			albumName.setCommandListener(this);
			midlet.setScreen(albumName);
		} else if (c == SYNC) {
			// Sync runs on its own thread. A failure is only printed, and the album list is
			// rebuilt either way.
			new Thread() {
				public void run() {
					midlet.showWaitingForm2(null, Strings.get(303));
					try {
						model.syncAlbums();
					} catch (Exception e) {
						System.out.println("[SettingsController] syncAlbums() " + e);
					}
					setState(5);
				}
			}.start();
		} else if (c == AlbumListView.SELECT_COMMAND) {
			select(list.getSelectedIndex());
		}
	}

	private void select(int index) {
		try {
			if (state == 0) {
				// For example, index 3 on the main list gives state 4 and starts the destination
				// update.
				setState(index + 1);
			} else if (state == 2) {
				model.setNetworkMode(index == 1 ? 101 : 100);
				setState(0);
			} else if (state == 3) {
				// Index 2 stores mode 202. It is saved before the list is shown again.
				model.getSettings().mode = 200 + index;
				model.saveSettings();
				setState(0);
			}
		} catch (Exception e) {
			System.out.println("[SettingsController] " + e);
		}
	}

	/** The destination chosen in the account form becomes the current one. */
	public void returnWithResult(Hashtable parameters) {
		if (Boolean.TRUE.equals(parameters.get("valid"))) {
			model.selectDestination((String) parameters.get("destinationId"));
		}
	}

	public void onModelEvent(BaseFacade source, String type, Object data) {
		// Only an update started from state 4 is handled. A "50" result with new destinations
		// shows the summary form. Any other result resets the state to 0 and shows a confirmation
		// over the list kept from state 0, using text 298 for "50" or "52" and 299 otherwise.
		if (state == 4 && type.equals("destination_update")) {
			if ("50".equals(data) && model.getNewDestinationIds().length > 0) {
				AlertForm summary = ContactSummaryBuilder.buildSummaryForm(model);
				summary.setCommandListener(this);
				midlet.setScreen(summary);
			} else {
				state = 0;
				midlet.showConfirmation(Strings.get(290), Strings.get("50".equals(data) || "52".equals(data) ? 298 : 299), list);
			}
		}
	}

	public int getState() {
		return state;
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
		return Strings.get(63);
	}
}

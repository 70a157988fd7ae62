/*
 * Shows a form for choosing a destination (excluding rows whose id is "PC") and editing how it
 * logs in. It reports the outcome back to the controller. The constructor reads its parameters
 * before initScreen, and initDestinations uses the destination id from them to preselect an entry.
 * Each selection change calls initAuthScreen, which resolves the chosen destination, clears the
 * old auth items and shows a login form or a message based on its auth type. The static
 * savedDestinationIndex and savedLoginIndex remember form positions across instances, so later
 * builds replace items in place rather than appending.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class Notifier extends BaseScreen implements ItemListener {
	private Logger						log;
	private SettingsController			controller;
	private DestinationChoice			destinationChoices;
	private ItemContainer				loginForm;
	
	private TextItem					registrationMessage;
	private TextItem					autoLoginMessage;
	
	private int							selectedIndex;
	
	/**
	 * Static, so they outlive this instance. They stay valid only while every instance builds the
	 * form in the same order.
	 */
	private static int					savedDestinationIndex = -1;
	private static int					savedLoginIndex = -1;
	
	private String[][]					destinationTable;
	private Destination				selectedDestination;
	private String					selectedDestinationId;
	
	/**
	 * priorState is the controller state restored when the form closes. slot is echoed back in
	 * each result table.
	 */
	private int priorState = 0;
	private int slot = 0;
	private AlertScreen alert;

	public Notifier(SettingsController controller, String title, Hashtable parms){
		super(title);
		log = Logger.getLogger("SettingsDestinationManagementForm");
		log.setLevel(LogLevel.DEBUG);
		log.debug("SettingsDestinationManagementForm("+controller+","+title+","+parms+")");

		this.controller = controller;
		if(parms != null){
			selectedDestinationId = (String)parms.get("destinationId");
			slot = getIntParameter(parms, "slot");
			priorState = getIntParameter(parms, "priorState");
			log.debug("SettingsDestinationManagementForm"+" _destinationId="+selectedDestinationId+", slot="+slot+", _priorState="+priorState);
		}
		initScreen();
	}
	
	public void initScreen() {
		log.debug("initScreen()");
		append(separator);
		append(new TextItem(null, Strings.get(102), 0), Layout.LAYOUT_NEWLINE_BEFORE);
		append(new TextItem(null, Strings.get(164), 0), Layout.LAYOUT_NEWLINE_AFTER);
		append(separator);
		initDestinations();
		initAuthScreen();
		setItemListener(this);
	}
	
	public int getInitialIndex(){
		return 0;
	}
	
	public void handleChoiceChange(DestinationChoice choices) {
		log.debug("handleChoiceChange("+choices+")");
		// A negative index (no selection) is clamped to the first choice before the auth area is
		// rebuilt.
		selectedIndex = destinationChoices.getSelectedIndex();
		log.debug("initMetaData() _selectedDestination="+selectedIndex);
		if(selectedIndex < 0){
			selectedIndex = 0;
		}
		initAuthScreen();
	}
	
	public void handlePopUp(DestinationChoice choices) {
		log.debug("handlePopUp("+choices+")");

	}
	
	/**
	 * Stores the entered credentials on the selected destination and saves the destination configuration.
	 */
	public void saveChanges() throws Exception {
		log.debug("saveChanges()");
		String username, password;
		// The login container is the only ItemContainer here other than the destination choice.
		// Its items 1 and 3 are the username and password fields, in the order showLoginScreen
		// adds them.
		for (int i = 0; i < size(); i++) {
			FormItem item = getItem(i);
			if(item instanceof ItemContainer && !(item instanceof DestinationChoice)){
				ItemContainer container = (ItemContainer)item;
				username = ((EditField)container.getItem(1)).getText();
				password = ((EditField)container.getItem(3)).getText();
				// Values are written to the destination before validation. Blank input throws and
				// skips saveDestinationConfig, but the destination object already holds the new
				// values.
				selectedDestination.setUsername(username);
				selectedDestination.setPassword(PhotoalbumController.encryptPassword(password));
				selectedDestination.setChanged(false);
				item = null;
				if(username == null || username.trim().equals("") || password == null || password.trim().equals("")){
					throw new Exception("[ERROR]Username and passsword are required");
				}
			}
		}
		// Destinations whose auth type shows no login form reach this save without any check.
		controller.getModel().saveDestinationConfig();
	}
	
	public void commandAction(Command cmd, Displayable disp) {
		log.debug("Displayable commandAction("+cmd.getLabel()+","+disp.getTitle()+")");
		if(disp == alert){
			log.debug("commandAction() from alert");
			// The alert is dismissed first for every command. On YES a failed save keeps the form
			// open and adds OK and CANCEL.
			alert.commandAction(AlertScreen.DISMISS_COMMAND, null);
			if(cmd == Commands.YES){
				log.debug("Displayable commandAction() alert YES");
				try {
					saveChanges();
					dirty = false;
					controller.setState(priorState);
				}
				catch(Exception e) {
					log.error("could not store new Destination configuration "+selectedDestination);
					addCommand(Commands.OK);
					addCommand(Commands.CANCEL);
				}
			}
			else if(cmd == Commands.NO){
				log.debug("Displayable commandAction() alert NO");
				controller.setState(priorState);
			}
			else if(cmd == Commands.OK){
				log.debug("Displayable commandAction() alert OK");
				controller.setState(priorState);
			}
			return;
		}
		if(cmd == Commands.CANCEL){
			log.debug("commandAction() CANCEL");
			Hashtable parms = new Hashtable();
			// Cancelling reports the placeholder id "__" with valid false, so the caller can tell
			// that nothing was chosen.
			parms.put("destinationId", "__");
			parms.put("destinationName", Strings.get(2));
			parms.put("slot", new Integer(slot));
			parms.put("valid", new Boolean(false));
			log.debug("commandAction() CANCEL parms: "+parms);
			controller.returnWithResult(parms);
			controller.setState(priorState);
		}
		else if(cmd == Commands.OK){
		    log.debug("commandAction() OK");
			try {
				saveChanges();
				// Commands are removed only after saveChanges succeeds, so a failed save leaves
				// them available.
				removeCommand(Commands.OK);
				removeCommand(Commands.BACK);
				removeCommand(Commands.CANCEL);
				dirty = false;
				Hashtable parms = new Hashtable();
				parms.put("destinationId", selectedDestination.getId());
				parms.put("destinationName", selectedDestination.getName());
				parms.put("slot", new Integer(slot));
				parms.put("valid", new Boolean(true));
				controller.returnWithResult(parms);
				controller.setState(priorState);
			}
			catch(Exception e) {
				log.error("could not store new Destination configuration "+selectedDestination);
				String s = e.toString();
				log.error(s);
				// Only the "[ERROR]" marker thrown by saveChanges for blank credentials puts an
				// error message at position 0, replacing the first separator.
				if(s.indexOf("[ERROR]") != -1){
					set(0, new TextItem(null, Strings.get(44), 0, Layout.LAYOUT_ERROR));
				}
			}
		}
		else if(cmd == Commands.BACK){
			log.debug("commandAction() BACK");
			Hashtable parms = new Hashtable();
			parms.put("destinationId", selectedDestinationId);
			parms.put("destinationName", selectedDestination.getName());
			parms.put("slot", new Integer(slot));
			parms.put("valid", new Boolean(false));
			controller.setState(priorState);
		}
	}

	public void itemStateChanged(FormItem item) {
		log.debug("itemStateChanged("+item+")");
		pendingInput = false;
		// Only changes to the destination choice rebuild the auth area. Edits in the text fields
		// do not.
		if(destinationChoices.equals(item)){
			log.debug("itemStateChanged() selected destination is "+destinationChoices.getLabel(destinationChoices.getSelectedIndex()));
			handleChoiceChange(destinationChoices);
		}
	}
	
	/**
	 * Each table row holds an id in column 0 and a name in column 1. Index j counts only the rows
	 * added, so for rows PC, A, B, A is choice 0 and B is choice 1. The row matching
	 * selectedDestinationId is preselected.
	 */
	private void initDestinations(){
		log.debug("initDestinations() _cgDestinations="+destinationChoices);
		CheckableItem i = null;
		destinationTable = controller.getModel().getDestinationNamesTable();
		destinationChoices = new DestinationChoice(null, 4, Layout.LAYOUT_TOP);
		int j = 0;
		for (int k = 0; k < destinationTable.length; k++) {
			if(destinationTable[k][0].equals("PC")){
				continue;
			}
			i = new CheckableItem(destinationTable[k][1], null, 4, Layout.LAYOUT_CHOICE_ITEM);
			destinationChoices.setItem(j, i);
			if(destinationTable[k][0].equals(selectedDestinationId)){
				destinationChoices.setSelected(j, true);
				// selected destination
				selectedIndex = j;
			}
			j++;
			i = null;
		}
		// A stored index inside the current size is reused with set. Otherwise the choice is
		// appended and its position is stored.
		log.debug("initDestinations() DESTINATIONS="+savedDestinationIndex+", this.size()="+size());
		// if the choice was inserted before, replace it at its old position
		if(savedDestinationIndex >= 0 && savedDestinationIndex < size()){
			set(savedDestinationIndex, destinationChoices);
		}
		// this is the first time
		else {
			// add the Choice with Destinations
			savedDestinationIndex = append(destinationChoices);
		}
		i = null;
	}
	
	private void initAuthScreen(){
		initSelectedDestination();
		log.debug("initAuthScreen() _destination.getAuthType()="+selectedDestination.getAuthType());
		clearOldContent();
		log.debug("initAuthScreen() _destination="+selectedDestination);
		// Auth type 1 shows the auto-login note, 2 the login form and 3 the registration note. For
		// example, type 2 gives 20, which selects the login form. Any other type leaves the area
		// empty after clearing.
		switch(selectedDestination.getAuthType()*10){
			case 10:{
				showAutoLoginMessage();
				break;
			}
			case 20:{
				showLoginScreen();
				break;
			}
			case 30:{
				showRegistrationMessage();
				break;
			}
		}
	}
	
	/**
	 * A login form takes one slot at savedLoginIndex. A message takes two, with its header just
	 * before it. The message is deleted before the header so the header's index is unchanged.
	 * Errors are logged and swallowed.
	 */
	private void clearOldContent(){
		// CLEAR ARTIFACTS
		log.debug("clearOldContent() _login="+loginForm+", regMsg="+registrationMessage+",_autoMsg="+autoLoginMessage);
		try {
			// REMOVE the old items - they'll be created again
			if(loginForm != null){
				if(savedLoginIndex >= 0 && savedLoginIndex < size()){
					delete(savedLoginIndex);
				}
				loginForm = null;
			}
			else if(registrationMessage != null || autoLoginMessage != null){
				if(savedLoginIndex >= 1 && savedLoginIndex < size()){
					delete(savedLoginIndex);
					delete(savedLoginIndex-1); // remove also header
				}
				registrationMessage = null;
				autoLoginMessage = null;
			}
		}
		catch (Exception e) {
			log.error("clearOldContent() "+e.toString());
		}
	}
	
	/**
	 * Adds four items in this order: a prompt, a username field, a prompt and a password field
	 * filled with the decrypted stored password. saveChanges depends on this order.
	 */
	private void showLoginScreen(){
		log.debug("showLoginScreen()");
		loginForm = new ItemContainer(false);
		TextItem t = new TextItem(null, Strings.get(95), 0, Layout.LAYOUT_NEWLINE_AFTER);
		loginForm.add(t);
		EditField e = new EditField(null, selectedDestination.getUsername(), 50, TextField.ANY, Layout.LAYOUT_LEFT);
		loginForm.add(e);
		t = new TextItem(null, Strings.get(188), 0, Layout.LAYOUT_NEWLINE_AFTER);
		loginForm.add(t);
		e = new EditField(null, PhotoalbumController.decryptPassword(selectedDestination.getPassword()), 50, TextField.PASSWORD, Layout.LAYOUT_LEFT);
		loginForm.add(e);
		if(savedLoginIndex >= 0 && savedLoginIndex < size()){
			// replace the item at its old position
			set(savedLoginIndex, loginForm);
		}
		else {
			savedLoginIndex = append(loginForm);
		}
	}
	
	private void showAutoLoginMessage(){
		log.debug("showAutoLoginMessage()");
		TextItem header = null;
		if(autoLoginMessage == null){
			header = new TextItem(null, Strings.get(98), 0, Layout.LAYOUT_NEWLINE_BEFORE);
			autoLoginMessage = new TextItem(null, Strings.get(3), 0, Layout.LAYOUT_NEWLINE_AFTER);
		}
		// Header and message are set in place at savedLoginIndex-1 and savedLoginIndex when that
		// index is valid. Otherwise both are appended and the message's position is recorded.
		if(savedLoginIndex >= 0 && savedLoginIndex < size()){
			set(savedLoginIndex-1, header); // header
			set(savedLoginIndex, autoLoginMessage);   // message
		}
		else {
			append(header); // header
			savedLoginIndex = append(autoLoginMessage); // message
		}
		header = null;
	}
	
	private void showRegistrationMessage(){
		log.debug("showRegistrationMessage()");
		TextItem header = null;
		if(registrationMessage == null){
			header = new TextItem(null, Strings.get(67), 0, Layout.LAYOUT_NEWLINE_BEFORE);
			registrationMessage = new TextItem(null, Strings.get(110), 0, Layout.LAYOUT_NEWLINE_AFTER);
		}
		// Uses the same two-slot layout as the auto-login message: a header before and the message
		// at savedLoginIndex.
		if(savedLoginIndex >= 0 && savedLoginIndex < size()){
			set(savedLoginIndex-1, header);
			set(savedLoginIndex, registrationMessage);   // message
		}
		else {
			append(header);
			savedLoginIndex = append(registrationMessage); // message
		}
		header = null;
	}
	
	private void initSelectedDestination(){
		log.debug("initSelectedDestination() _selectedDestinationIndex="+selectedIndex);
		if(selectedIndex < 0){
			selectedIndex = 0;
		}
		// The choice holds only names, so the id is found by matching the label against column 1,
		// skipping "PC". With duplicate names the first match wins. With no match the previous
		// destination is kept.
		String s = ((CheckableItem)destinationChoices.getItem(selectedIndex)).getText();
		for (int i = 0; i < destinationTable.length; i++) {
			if(destinationTable[i][0].equals("PC")){
				continue;
			}
			if(destinationTable[i][1].equals(s)){
				selectedDestinationId = destinationTable[i][0];
				selectedDestination = controller.getModel().getDestination(selectedDestinationId);
				log.debug("initSelectedDestination() _destinationId="+selectedDestinationId);
				break;
			}
		}
		log.debug("initSelectedDestination() _destination="+selectedDestination);
	}
}

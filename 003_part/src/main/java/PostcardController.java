/*
 * Drives a postcard-sending flow as a state machine. setState switches on a state code, builds or
 * reuses a form, and shows it through the MIDlet; commandAction maps each command on each screen
 * to the next state. The flow runs from a file-size check and a compose form, through a picture
 * preview loaded by a MediaLoader whose result arrives in onEvent, to an address form filled by
 * hand or from stored contacts. From there it can save a new contact, then shows a confirmation
 * summary and uploads. Steps share state through fields such as currentAddress, isPhonebookEntry,
 * the form references and themePreview, and several steps call the store or build screens on new
 * threads that then call setState themselves.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Coordinates composing a postcard, choosing its recipient address and sending it.
 */
public class PostcardController implements AppController, ModelListener, CommandListener, EventHandler, ItemListener
{
	/**
	 * State codes given to setState and returned by getState. setState has a case for only some of
	 * them; for the rest, such as SHOW_HELP or PRE_SELECT_ADDRESS_SOURCE, it only records the
	 * value in currentState.
	 */
	private final static int INIT_STATE                = 0;

	private final static int SHOW_TO_THE_POINT         = 21;
	public  final static int SHOW_PICTURE              = 23;
	public  final static int PRE_SELECT_ADDRESS_SOURCE = 25;
	public  final static int SELECT_ADDRESS_SOURCE     = 26;
	private final static int SELECT_ADDRESS_CONTACT    = 27;

	/** Shows a form for entering an address manually. */
	public  final static int INPUT_ADDRESS       = 28;
	public  final static int CONFIRM_ADD         = 29;
	public  final static int CONFIRM_SEND        = 30;
	public  final static int EXECUTE_SEND        = 31;
	private final static int INPUT_DATA          = 32;

	private final static int SHOW_HELP           = 50;

	private Logger log;

	private String title;

	/**
	 * Looked up by the contactList selection position, boxed as an Integer, to get the string
	 * passed to setTheme2.
	 */
	private Hashtable phonebookNames;

	private PixotaMIDlet midlet;

	private ModelFacade store;
	private Display display;
	private String fileName;

	/** Contains the current state of the sequence. */
	private int currentState;
	
	private int selectedIndex;
	private ThemeBridge themeBridge;

	private PictureViewCanvas themeManager;
	private AlbumListView sourceList;
	private AlbumListView contactList;

	private Form composeForm;
	private AlbumListView addressSource;
	private Form contactsForm;
	private Form addressForm;
	private Form confirmSendForm;
	private Form confirmAddForm;
	private Form uploadForm;
	private Form uploadStatusForm;

	private Form statusForm;
	private Gauge loadingItem;
	/**
	 * A single instance is kept so createStatusForm can add and remove the same object, and
	 * commandAction can compare it by reference.
	 */
	private final Command skipCommand = new Command ("Skip Preview", Command.SCREEN, 0);
	private PhotoalbumController navigator;
	private Form tooLargeForm;

	private Form alertForm;
	private TextItem addressTypeItem;
	private ThemePreview themePreview;
	private MediaLoader themeLoader;

	/**
	 * Creates a new PostCardController.
	 * 
	 * @param midlet	The MIDlet.
	 * @param facade	The model facade.
	 * @param fileName	The media to send as a postcard.
	 * @param navigator	The navigator that handles upper layer flow.
	 */
	public PostcardController (PixotaMIDlet midlet, ModelFacade facade, String fileName, PhotoalbumController navigator)
	{
		this.title = "Postcards";
		
		this.midlet = midlet;
		this.store = facade;
		this.display = Display.getDisplay (this.midlet);
		this.store.addListener ((ModelListener) this);

		this.phonebookNames = new Hashtable (10);

		this.log = Logger.getLogger ("PostcardController");
		this.log.setLevel (LogLevel.DEBUG);

		this.themeManager = new PictureViewCanvas (this);
		this.themeBridge = new ThemeBridge (this);
		// Built here with no skip command: on this first call statusForm is null, so the boolean
		// is not consulted.
		this.statusForm = createStatusForm(false);

		this.fileName = fileName;
		// Selects the file as the store's current media and marks it ready, before any state runs.
		this.store.setCurrentMediaId(this.fileName);
		this.store.setMediaReady(this.fileName);

		this.navigator = navigator;
		// The separator image is static and shared by every instance; if loading fails it stays
		// null and createConfirmSendForm appends that null as its separator.
		try {
			separatorImage = Image.createImage ("/separator.png");
		} catch (IOException e) {
		}
	}
	
	/**
	 * Screens are told apart by reference, so each branch matches only the instance currently held
	 * in its field; commands from any other displayable fall through and do nothing.
	 */
	public void commandAction (Command c, Displayable d)
	{
		this.log.debug ("commandAction() c=" + c);
		
		if (d == sourceList)
		{
			if (c == AlbumListView.SELECT_COMMAND)
			{
				// Position 0 goes to SHOW_TO_THE_POINT and 1 to SHOW_HELP; setState has no case
				// for either, so only currentState changes.
				int mode = sourceList.getSelectedIndex();
				if (mode == 0)
				{
					setState (SHOW_TO_THE_POINT);
				}
				else if (mode == 1)
				{
					setState (SHOW_HELP);
				}
			}
			else if (c == Commands.BACK)
			{
				// Records the value 1 for this file in the store before going back to the MIDlet
				// menu.
				store.setMediaValue(fileName, 1);
				midlet.returnToMenu();
			}
		}
		else if (d == this.contactList)
		{
			if (c == AlbumListView.SELECT_COMMAND)
			{
				// The position is boxed as an Integer because Hashtable keys must be objects. The
				// looked-up string both selects the theme on the canvas and becomes the postcard
				// message via setTheme2.
				setTheme2 ((String) this.phonebookNames.get (new Integer (this.contactList.getSelectedIndex())));
				setState (SHOW_PICTURE);
			}
			else if (c == Commands.BACK)
			{
				setState (SHOW_PICTURE);
			}
		}
		else if (d == this.composeForm)
		{
			if (c == Commands.OK)
			{
				// Items 1, 3 and 5 are the edit fields built by createComposeForm, with labels at
				// the even positions, so reordering that form breaks these casts.
				String caption = ((EditField) this.composeForm.getItem(1)).getText();
				String message = ((EditField) this.composeForm.getItem(3)).getText();
				String from = ((EditField) this.composeForm.getItem(5)).getText();
				
				this.log.debug ("commandAction() caption=" + caption);
				this.log.debug ("commandAction() message=" + message);
				this.log.debug ("commandAction() from=" + from);
				
				this.store.setPostcardFields (caption, message, from);
				
				this.log.debug ("commandAction() #1");
				
				setState (SHOW_PICTURE);
			}
			
			// A separate if rather than else-if, but OK and BACK are different commands, so at
			// most one branch runs.
			if (c == Commands.BACK)
			{
				resetToStart();
			}
		}
		else if (d == this.addressSource)
		{
			if (c == AlbumListView.SELECT_COMMAND)
			{
				// Position 0 is the "Phonebook" entry and 1 is "Create new", in the order
				// getSourceList appends them.
				if(this.addressSource.getSelectedIndex() == 0)
				{
					setState (SELECT_ADDRESS_CONTACT);
				}
				else
				{
					setState (INPUT_ADDRESS);
				}
			}
			else if (c == Commands.BACK)
			{
				setState (PRE_SELECT_ADDRESS_SOURCE);
			}
		}
		else if (d == this.contactsForm)
		{
			if (c == Commands.OK)
			{
			    // Looks up the stored address by the text of the focused contact row.
			    // isPhonebookEntry is still true from SELECT_ADDRESS_CONTACT, so INPUT_ADDRESS
			    // rebuilds the address form from this address's recipient.
			    this.currentAddress = this.store.getContactInfo2 (getSelectedContact());
			    
				setState (INPUT_ADDRESS);
			}
			else if (c == Commands.BACK)
			{
				// Going back without a choice switches to manual entry, so INPUT_ADDRESS returns
				// the existing address form instead of loading a contact.
				isPhonebookEntry = false;
				setState (INPUT_ADDRESS);
			}
		}
		else if (d == this.addressForm)
		{
			// addressTypeItem is the link at item 1; pressing OK while it has focus opens the
			// contact picker instead of validating the fields.
			if (c == Commands.OK && addressTypeItem.focused)
			{
				setState(SELECT_ADDRESS_CONTACT);
			}
			else if (c == Commands.OK)
			{
				// Items 3, 5, 7, 9 and 11 hold name, street, postal code, city and country, each
				// after its label, as laid out by createAddressForm.
				String name = ((EditField) this.addressForm.getItem (3)).getText();
				String street = ((EditField) this.addressForm.getItem (5)).getText();
				String postal = ((EditField) this.addressForm.getItem (7)).getText();
				String city = ((EditField) this.addressForm.getItem (9)).getText();
				
				// Checks run in the order name, postal code, street, city; the first empty field
				// shows its message and the form stays open. Country is not checked. Example: with
				// both name and city empty, only the name message appears.
				if ((name == null) || name.equals (""))
				{
					showAlert("Error", Strings.get(36), addressForm, AlertType.CONFIRMATION);
					return;
				}
				else if ((postal == null) || postal.equals (""))
				{
					showAlert("Error", Strings.get(77), addressForm, AlertType.CONFIRMATION);
					return;
				}
				else if ((street == null) || street.equals (""))
				{
					showAlert("Error", Strings.get(216), addressForm, AlertType.CONFIRMATION);
					return;
				}
				else if ((city == null) || city.equals (""))
				{
					showAlert("Error", Strings.get(82), addressForm, AlertType.CONFIRMATION);
					return;
				}

				// A fresh Address is built from the form fields rather than reusing a looked-up
				// contact, so edits made after choosing a phonebook entry are what the store
				// receives.
				this.currentAddress = new Address();
		
				this.log.debug ("commandAction() name=" + name);

				this.currentAddress.setRecipient (name);
				this.currentAddress.setNote ("");
				
				this.log.debug ("commandAction() street=" + street);

				this.currentAddress.setStreet (street);
				
				this.log.debug ("commandAction() postal=" + postal);

				this.currentAddress.setPostalCode (postal);
				
				this.log.debug ("commandAction() city=" + city);

				this.currentAddress.setCity (city);

				this.log.debug ("commandAction() country=" + ((EditField) this.addressForm.getItem (11)).getText());

				this.currentAddress.setCountry (((EditField) this.addressForm.getItem (11)).getText());
				
				// The store gets the address before either confirmation, so the CONFIRM_ADD and
				// CONFIRM_SEND paths both work from it.
				this.store.setPostcardContact (this.currentAddress);

				// at this point, we know for sure that the address is valid (all fields filled)
				if (this.isPhonebookEntry)
				{
					// phonebook entry
					setState (CONFIRM_SEND);
				}
				else
				{
					// manual input
					setState (CONFIRM_ADD);
				}
			}
			else if (c == Commands.BACK)
			{
				setState (SHOW_PICTURE);
			}
		}
		else if (d == this.confirmAddForm)
		{
			if (c == Commands.YES)
			{
				// Saving runs on its own thread so the waiting form can show while the store
				// writes; setState is then called from that thread.
				Thread t = new Thread()
					{
						public void run()
						{
							midlet.showWaitingForm2 (Strings.get (229), Strings.get (93));
							store.saveContact (currentAddress, false);
							// the added address now counts as a phonebook entry
							isPhonebookEntry = true;
							setState (CONFIRM_SEND);
						}
					};
				
				t.start();
			}
			else if (c == Commands.NO)
			{
				// Declining skips saving, and isPhonebookEntry stays false.
				setState (CONFIRM_SEND);
			}
		}
		else if (d == this.uploadForm)
		{
			if (c == Commands.SEND)
			{
				setState (EXECUTE_SEND);
			}
			else if (c == Commands.CANCEL)
			{
				setState (INPUT_ADDRESS);
			}
		}
		else if (d == this.uploadStatusForm)
		{
			if (c == Commands.CANCEL)
			{
				// Set the thread priority to the maximum.
				Thread hiddenThread = new Thread (new Runnable() {
					public void run()
					{
						// Shows a fresh indeterminate gauge while resetSync runs. It then returns
						// to the confirmation step, which rebuilds its form.
						Form waitingForm = new Form ("Upload Status");
						waitingForm.append (new Gauge ("Please wait: Closing connection.", false, -1, 2));
						midlet.setScreen (waitingForm);
						store.resetSync();
						setState (CONFIRM_SEND);
					}
				});
				hiddenThread.setPriority (Thread.MAX_PRIORITY);
				hiddenThread.start();
				
			}
		}
		else if (d == this.statusForm)
		{
			if(c == skipCommand)
			{
				// startLoading runs on a new thread so the command callback returns at once.
				new Thread(new Runnable() {
					public void run()
					{
						themeManager.startLoading();
					}
				}).start();
				
			}
		}
		else if (d == this.confirmSendForm)
		{
			if (c == Commands.SEND)
			{
				setState (EXECUTE_SEND);
			}
			else if(c == Commands.BACK)
			{
				setState(INPUT_ADDRESS);
			}
		}
		else if(d == this.alertForm)
		{
			if(c == Commands.OK)
			{				
				// The same alertForm field also holds the YES/NO dialog built in EXECUTE_SEND, so
				// the command tells the two apart. OK comes from showAlert: OK and BACK are added
				// to the address form again before it is shown.
				this.addressForm.addCommand(Commands.OK);
				this.addressForm.addCommand(Commands.BACK);
				this.midlet.setScreen(this.addressForm);
			}
			else if(c == Commands.YES)
			{
				// YES restarts this controller's flow from the size check, while NO hands control
				// to the navigator at state 0.
				setState(INIT_STATE);
			}
			else if(c == Commands.NO)
			{
				navigator.setState(0);
			}
		}
		else if(d == tooLargeForm)
		{
			if(c == Commands.OK)
			{
				resetToStart();
			}
		}
	}
	
	/**
	 * Drops the summary form and previews, then hands control back to the navigator at state 0.
	 */
	private void resetToStart()
	{
		this.clearViews();
		this.navigator.setState(0);		
	}

	/**
	 * Model events are accepted but ignored.
	 */
	public void onModelEvent (BaseFacade model, String event, Object data) { }
	
	public ModelFacade getModel()
	{
		return this.store;
	}
	
	public PixotaMIDlet getMidlet()
	{
		return this.midlet;
	}
	
	public Display getDisplay()
	{
		return this.display;
	}
	
	public int getState()
	{
		return this.currentState;
	}
	
	/**
	 * Stopping only drops views; pause does nothing.
	 */
	public void stop()
	{
		clearViews();
	}
	
	public void pause()
	{
	}
	
	/**
	 * Every start begins at INIT_STATE, so the size check runs again.
	 */
	public void start()
	{
		setState(INIT_STATE);
	}

	/**
	 * The JPEG bytes go both to the store as postcard data and to the canvas for display.
	 */
	public void setBackground (byte[] jpgData)
	{
		this.store.setPostcardData (jpgData);
		themeManager.setImageData (jpgData);
	}
	
	/**
	 * The string selects the theme on the canvas and is stored as the postcard message;
	 * createConfirmSendForm later overwrites that message with the preview's selected theme index.
	 */
	public void setTheme2 (String index)
	{		
		this.log.debug ("setTheme(), themeID=" + index);
		
		themeManager.showTheme (index);		
		this.store.setPostcardMessage(index);
	}
	
	public int getMode()
	{
		return this.selectedIndex;
	}
	public void onEnter() {
	}
	
	/**
	 * Built once and reused, so typed texts survive going back and forth. Items alternate label
	 * and edit field, with 20, 160 and 30 passed to the caption, message and sender fields.
	 */
	private Form createComposeForm()
	{
		if (this.composeForm == null)
		{
			this.composeForm = new Form (Strings.get(225));
			
			this.composeForm.append (new TextItem (null, Strings.get (145)), Layout.LABEL);
			this.composeForm.append (new EditField (null, "", 20, 0), Layout.INPUT);
			this.composeForm.append (new TextItem (null, Strings.get (173)), Layout.LABEL);
			this.composeForm.append (new EditField (null, "", 160, 0), Layout.TEXT_AREA);
			this.composeForm.append (new TextItem (null, Strings.get (144)), Layout.LABEL);
			this.composeForm.append (new EditField (null, "", 30, 0), Layout.INPUT);
	        this.composeForm.addCommand (Commands.OK);
	        this.composeForm.addCommand (Commands.BACK);
	        this.composeForm.setCommandListener (this);
		}
		
		return this.composeForm;
	}
	
	/**
	 * Built once; it fills and returns addressSource. If the first image fails, neither icon is
	 * loaded; if only the second fails, only that one stays null. Entries are appended either way.
	 */
	private AlbumListView getSourceList()
	{
		if (this.addressSource == null)
		{
			this.log.debug ("get_fAddressSource(), create.");
			
			this.addressSource = new AlbumListView ("Address Source", 3);
			Image phonebookIcon = null;
			Image newEntryIcon = null;
			try
			{
				phonebookIcon = Image.createImage ("/phonebook_unfocused.png");
				newEntryIcon = Image.createImage ("/createnew_unfocused.png");
			}
			catch (IOException e)
			{
				this.log.error ("Image could not be read!");
			}
			this.addressSource.append ("Phonebook", phonebookIcon);
			this.addressSource.append ("Create new", newEntryIcon);
			this.addressSource.setSelectCommand (AlbumListView.SELECT_COMMAND);
			this.addressSource.addCommand (Commands.BACK);
			this.addressSource.setCommandListener (this);
		}
		
		return this.addressSource;
	}
	
	/**
	 * Rebuilt on every call so it lists current contacts, and returns null when the store gives no
	 * list. Each name becomes a link TextItem whose focus getSelectedContact reads later. With
	 * zero contacts, only BACK is offered and a message label is appended.
	 */
	private Form createContactForm()
	{
		this.contactsForm = new Form (Strings.get(225), Layout.LIST);
		
		Vector contacts = this.store.getContactNames2();
		
		if (contacts == null)
		{
			// LATER display a corresponding message and don't let contact selection
			// get completed.
			return null;
		}
		
		int count = contacts.size();
		String label;
				
		for (int i = 0; i < count; ++i)
		{
			label = (String) contacts.elementAt (i);
			TextItem ti = new TextItem (null, label, 2);			
			this.contactsForm.append (ti, Layout.LINK);
		}
		
		this.contactsForm.addCommand (Commands.BACK);
		if(count > 0){
			this.contactsForm.addCommand (Commands.OK);			
		}
		else{
			this.contactsForm.append(new TextItem(null, Strings.get(151), 0), Layout.LABEL);
		}
		this.contactsForm.setCommandListener (this);
		
		return this.contactsForm;
	}
	
	/**
	 * previousState is the state before INPUT_ADDRESS and decides whether the form is rebuilt.
	 * contactName is the recipient used for the phonebook lookup and focus; it is null for manual
	 * entry.
	 */
	private Form createAddressForm (int previousState, String contactName)
	{
		this.log.debug ("get_fAddressInput() called");

		Address address = new Address();
		// In phonebook mode the address is fetched again by name, and a failed lookup returns null
		// to the caller.
		if (this.isPhonebookEntry)
		{
			address = store.getContactInfo2 (contactName);
			this.log.debug ("get_fAddressInput() SHOULD NOT BE NULL, ci=" + address);

			if (address == null)
			{
				// LATER display a corresponding message and don't let contact selection
				// get completed.
				return null;
			}
		}
		
		// Example: BACK from the summary arrives with previousState CONFIRM_SEND and keeps the
		// typed fields, while arriving after the contact picker rebuilds the form from the
		// contact's data.
		if (this.addressForm == null || this.isPhonebookEntry)
		{
			// The form is rebuilt unless returning from a confirmation step.
			if (!(previousState == CONFIRM_ADD || previousState == CONFIRM_SEND))
			{		
				this.addressForm = new Form(Strings.get(225));
				this.addressForm.append (new TextItem(null, Strings.get(137)), Layout.LABEL);
				addressTypeItem = new TextItem(null, Strings.get(52), 2, Layout.LINK);
				this.addressForm.append(addressTypeItem);
				this.addressForm.append (new TextItem(null, Strings.get(0)), Layout.LABEL);
				EditField eb_001_Name = new EditField(null, address.getRecipient(), 50, 0, Layout.INPUT);
				this.addressForm.append (eb_001_Name);
				this.addressForm.append (new TextItem(null, Strings.get(57)), Layout.LABEL);
				this.addressForm.append (new EditField(null, address.getStreet(), 80, 0), Layout.INPUT);
				this.addressForm.append (new TextItem(null, Strings.get(84)), Layout.LABEL);
				this.addressForm.append (new EditField(null, address.getPostalCode(), 50, 0), Layout.INPUT);
				this.addressForm.append (new TextItem(null, Strings.get(119)), Layout.LABEL);
				this.addressForm.append (new EditField(null, address.getCity(), 50, 0), Layout.INPUT);
				this.addressForm.append (new TextItem(null, Strings.get(19)), Layout.LABEL);
				this.addressForm.append (new EditField(null, address.getCountry(), 50, 0), Layout.INPUT);
				
				
				if (contactName != null)
				{
					// Moves focus to the name field, item 3, when a contact name was supplied.
					this.addressForm.setFocusIndex(3);
				}
				
				this.addressForm.setCommandListener (this);
				// The item listener lets itemStateChanged notice edits to the name field.
				this.addressForm.setItemListener (this);			
			}
			
			// OK and BACK are added on every pass through this block, including when the form is
			// kept.
			this.addressForm.addCommand (Commands.OK);
			this.addressForm.addCommand (Commands.BACK);
		}
		
		this.log.debug ("get_fAddressInput() end");
		
		return this.addressForm;
	}
	
	/**
	 * Built once and reused for every save prompt.
	 */
	private Form createConfirmAddForm()
	{
		if (this.confirmAddForm == null)
		{
			this.confirmAddForm = new Form(null, Layout.DIALOG);
			this.confirmAddForm.append (new TextItem(null, Strings.get (205), 0, null), Layout.DIALOG_TEXT);
			this.confirmAddForm.addCommand (Commands.YES);
			this.confirmAddForm.addCommand (Commands.NO);
			this.confirmAddForm.setCommandListener (this);
		}
		
		return this.confirmAddForm;
	}
	
	public static Image separatorImage = null;
	
	/**
	 * Rebuilt on every call from the compose form, the address form and themePreview, so all three
	 * must exist. After clearViews, themePreview is null until the picture step delivers a new one
	 * through onEvent.
	 */
	private Form createConfirmSendForm()
	{
		this.confirmSendForm = new Form (Strings.get(225));
		
		this.confirmSendForm.appendSection(Strings.get(192), Layout.SECTION);
		
		String price = this.store.getPostcardPrice();
		
		this.log.debug("Postcard price : " + price);
		
		// The price is formatted into localized string 1, followed by a full stop.
		this.confirmSendForm.append(new TextItem(null, Strings.get(1, price) +".",	0));

		this.confirmSendForm.append(separatorImage, Layout.SEPARATOR);
		this.confirmSendForm.appendSection(Strings.get(100), Layout.SUBSECTION);
	
		// The settings preview is disabled, and a second ThemePreview with the same image and
		// theme index is shown here. That index, as a decimal string, replaces the message set by
		// setTheme2.
		this.themePreview.setEnabled(false);
		this.confirmSendForm.append(new ThemePreview(this, this.themePreview.getImage(), themePreview.getSelectedThemeIndex()));
		this.store.setPostcardMessage(themePreview.getSelectedThemeIndex() + "");
		
		this.confirmSendForm.appendSection(Strings.get(48), Layout.SECTION);

		// Null or empty compose fields are left out of the summary.
		String caption = ((EditField) this.composeForm.getItem (1)).getText();
		if (caption != null && ! caption.equals("")){
			this.confirmSendForm.append(caption);
		}
		String message = ((EditField) this.composeForm.getItem (3)).getText();
		if (message != null && ! message.equals("")){			
			this.confirmSendForm.append(message);
		}
		String from = ((EditField) this.composeForm.getItem (5)).getText();
		if (from != null && ! from.equals("")){			
			this.confirmSendForm.append(from);
		}
		
		this.confirmSendForm.append (separatorImage, Layout.SEPARATOR);
		this.confirmSendForm.appendSection(Strings.get(137), Layout.SECTION);
		
		// All five address fields are listed, empty ones included, read from the same item
		// positions that commandAction validates.
		this.confirmSendForm.append(((EditField) this.addressForm.getItem (3)).getText());
		this.confirmSendForm.append(((EditField) this.addressForm.getItem (5)).getText());
		this.confirmSendForm.append(((EditField) this.addressForm.getItem (7)).getText());
		this.confirmSendForm.append(((EditField) this.addressForm.getItem (9)).getText());
		this.confirmSendForm.append(((EditField) this.addressForm.getItem (11)).getText());
			
		
		
		this.confirmSendForm.addCommand (Commands.SEND);
		this.confirmSendForm.addCommand (Commands.BACK);
		this.confirmSendForm.setCommandListener (this);
		
		return this.confirmSendForm;
	}
	
	/**
	 * The first call builds the form and ignores the flag; later calls only add or remove
	 * skipCommand.
	 */
	private Form createStatusForm(boolean skipEnabled)
	{
		if(statusForm == null){
			this.loadingItem = new Gauge (" Loading...", false, -1, 2);
			this.statusForm = new Form("Status");
			this.statusForm.append(this.loadingItem);
			this.statusForm.setCommandListener (this);
		}else{
			if(skipEnabled){
				statusForm.addCommand(skipCommand);
			}
			else{
				statusForm.removeCommand(skipCommand);
			}
		}
		return this.statusForm;
	}
	
	/**
	 * True while the address comes from stored contacts or has just been saved. In commandAction
	 * it decides whether OK leads to CONFIRM_SEND or CONFIRM_ADD; in createAddressForm, whether
	 * the contact is fetched and the form rebuilt. INIT_STATE, SELECT_ADDRESS_SOURCE, contact-list
	 * BACK and name edits clear it.
	 */
	private boolean isPhonebookEntry = false;
    /**
     * Set from a contact lookup or built from the address form; EXECUTE_SEND replaces it with an
     * empty Address after the upload call.
     */
    private Address currentAddress;
	private MediaGalleryScreen contactChoices;
	
	/**
	 * Reacts only to event code 200 from a MediaLoader, where obj must be an Object[] whose
	 * element 1 is an Image. The preview starts enabled at theme 0 and is kept in themePreview for
	 * createConfirmSendForm.
	 */
	public void onEvent(Object source, int event, Object obj)
	{
		if (source instanceof MediaLoader && event == 200)
		{			
            Object[] result = (Object[]) obj;
            SettingsScreen settingsScreen = new SettingsScreen(this);            
            themePreview = new ThemePreview(this, (Image)result[1], 0);
	        themePreview.setEnabled(true);
	                
            settingsScreen.append (themePreview);
            this.log.debug("onEvent() _pv.getThemes().length=" + themePreview.getThemes().length);
            
            // The subsection heading is added only when there is more than one theme to choose
            // from.
            if (themePreview.getThemes().length > 1)
            {
            	settingsScreen.appendSection (Strings.get(223), Layout.SUBSECTION);
            }
            midlet.setScreen(settingsScreen);
		}
	}
	
	/**
	 * Fixed width; the height is 180 * 3 / 4, evaluated left to right in integer arithmetic as 540
	 * / 4 = 135.
	 */
	public int getPreviewWidth()
	{
		return 180;
	}
	
	public int getPreviewHeight()
	{
		return getPreviewWidth() * 3/4;
	}	

	/**
	 * Each case shows a screen or starts a thread that will; the new code is recorded only after
	 * the case runs.
	 */
	public void setState(int newState)
	{
		switch (newState)
		{
			case(INIT_STATE):
			{
				this.log.debug("INIT_STATE");
				this.isPhonebookEntry = false;

				int size = 0;
				try {
					// If the lookup throws, size stays 0.
					size = this.store.getFileSize2(this.fileName);
				} catch (Exception e) {
				}
				this.log.debug("file size: " + size);

				// Integer division rounds down to whole kilobytes. Example: 11263 / 1024 = 10
				// shows the tooLargeForm dialog, 11264 / 1024 = 11 shows the compose form, and a
				// failed lookup with size 0 also shows the dialog.
				if (size/1024 <= 10) {
					tooLargeForm = new Form(null, Layout.DIALOG);
					tooLargeForm.append(new TextItem(null, Strings.get(4), 0), Layout.DIALOG_TEXT);
					tooLargeForm.addCommand(Commands.OK);
					tooLargeForm.setCommandListener(this);
					midlet.setScreen(tooLargeForm);
				} else {
					this.midlet.setScreen(this.createComposeForm());
				}
				break;
			}
			case(SHOW_PICTURE):
			{
				this.log.debug("SHOW_PICTURE");

				String[] media = new String[1];
				media[0] = fileName;

				// The loader is created and started on its own thread once per controller; each
				// visit passes it the one-file array, and the result arrives in onEvent because
				// this controller is its listener.
				if(themeLoader == null)
				{
					PreviewSize previewSize = new PreviewSize(getPreviewWidth(), getPreviewHeight());
					themeLoader = new MediaLoader(previewSize);
					themeLoader.setListener(this);
					Thread t = new Thread(themeLoader);
					t.start();
				}	            
				themeLoader.load(media);
				break;
			}
			case(SELECT_ADDRESS_SOURCE):
			{
				this.log.debug("SELECT_ADDRESS_SOURCE");
				this.isPhonebookEntry = false;
				this.midlet.setScreen(this.getSourceList());
				break;
			}
			case(SELECT_ADDRESS_CONTACT):
			{
				this.log.debug("SELECT_ADDRESS_CONTACT");
	            // Phonebook mode is set before the thread starts; the thread shows a waiting form,
	            // then the contact list built away from the UI callback.
	            this.isPhonebookEntry = true;
	            new Thread(new Runnable(){
	                public void run(){
	    				midlet.showWaitingForm2(null, Strings.get(182));
	    				midlet.setScreen(createContactForm());
	                }

	            }).start();
				
				break;
			}
			case(INPUT_ADDRESS):
			{
				this.log.debug("INPUT_ADDRESS");
				// currentState still holds the previous state, since it is assigned after the
				// switch; createAddressForm uses it to keep the form when coming back from a
				// confirmation step.
				final int stateValue = this.currentState;
				log.debug("setCurrentState() _isPhonebookEntry=" + isPhonebookEntry);
	            if (isPhonebookEntry)
	            {
		            new Thread (new Runnable() {
						public void run() {
		                	
		                	// An empty Address is created when none exists, so getRecipient has an
		                	// object to call.
		                	if( currentAddress == null){
		                		currentAddress = new Address();
		            		}
							Form form = createAddressForm(stateValue, currentAddress.getRecipient());
							midlet.setScreen(form);
						}
	                }).start();
	            }
	            else
	            {
					this.midlet.setScreen(this.createAddressForm(stateValue, null));
	            }
				break;
			}
			case(CONFIRM_ADD):
			{
				this.log.debug("CONFIRM_ADD");
				this.midlet.setScreen(this.createConfirmAddForm());
				break;
			}
			case(CONFIRM_SEND):
			{
				this.log.debug("CONFIRM_SEND");
				this.midlet.setScreen(this.createConfirmSendForm());
				break;
			}
			case(EXECUTE_SEND):
			{
				this.log.debug("EXECUTE_SEND");
				new Thread()
				{
					public void run()
					{
						// Removing SEND and BACK stops the summary from being triggered again
						// while the upload runs.
						confirmSendForm.removeCommand(Commands.SEND);
						confirmSendForm.removeCommand(Commands.BACK);

						alertForm = new Form(null, Layout.DIALOG);
						alertForm.append(new TextItem(null, Strings.get(233), 0, null), Layout.DIALOG_TEXT);
						alertForm.addCommand(Commands.YES);
						alertForm.addCommand(Commands.NO);
						alertForm.setCommandListener(PostcardController.this);
						midlet.setScreen(alertForm);
						
						// Waits until the form is actually shown before uploading.
						Display createDisplay = Display.getDisplay (midlet);
						// Polls every 50 ms. The wait is on the thread's own monitor, which
						// nothing notifies, so it acts as a sleep until the dialog is current.
						while(createDisplay.getCurrent() != alertForm){
							synchronized(this){
								try{
									this.wait(50);
								}catch(InterruptedException ignore){}
							}
						}
					
						// The summary and preview are dropped before uploading; after this,
						// CONFIRM_SEND needs a new preview from SHOW_PICTURE.
						PostcardController.this.clearViews ();
						
						store.uploadCurrentMedia();
						currentAddress = new Address();
					}
				}.start();
				break;
			}
			case(INPUT_DATA):
			{
				// Starts an UploadTask for this controller on a new thread.
				new Thread(new UploadTask(this)).start();
				break;
			}
		}
		// Written after the case, including when setState is called from a worker thread.
		this.currentState = newState;
	}
	
	public String getTitle() {
		// Returns localized string 225, which also titles the forms, while getCaption returns the
		// fixed "Postcards".
		return Strings.get(225);
	}
	public Image getIcon() {
		return null;
	}

	public void show(Displayable nextForm) {
		midlet.setScreen(nextForm);
	}
	
	public int getOrder(){
		return 1;
	}
	
	public String getCaption(){
		return this.title;
	}
	
	/**
	 * Only these three references are cleared; the other forms and currentAddress remain.
	 */
	public void clearViews() {
		contactChoices = null;
		confirmSendForm = null;
		themePreview = null;
	}
	
	/**
	 * The dialog shows only the message with a single OK, which commandAction answers by showing
	 * addressForm again.
	 */
	public void showAlert(String title, String message, Displayable nextDisplayable, AlertType alertType)
    {    	
		alertForm = new Form(null, Layout.DIALOG);
		alertForm.append(new TextItem(null, message, 0, null), Layout.DIALOG_TEXT);
		alertForm.addCommand(Commands.OK);
		alertForm.setCommandListener(this);
		midlet.setScreen(alertForm);
    }
	
	/**
	 * Any change to the name field, item 3, turns the entry into manual input, so OK then leads to
	 * CONFIRM_ADD.
	 */
	public void itemStateChanged(FormItem formItem) {
		if(formItem == addressForm.getItem(3)) 
		{
			isPhonebookEntry = false;
		}
	}
	/**
	 * Returns the text of the first focused TextItem in the contacts form, or null if the form was
	 * never built or no item has focus.
	 */
	private String getSelectedContact() {
		if(contactsForm == null) return null;
		int numItems = contactsForm.size();
		FormItem fi;
		TextItem ti;
		
		for(int i=0; i<numItems; i++) {
			fi = contactsForm.getItem(i);
			if(fi instanceof TextItem) {
				ti = (TextItem) fi;
				if(ti.focused)
					return ti.getText();
			}
		}
		return null;
	}
}

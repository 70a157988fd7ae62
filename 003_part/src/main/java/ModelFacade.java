/*
 * Acts as a lazily created singleton that holds the application's model state and passes UI
 * requests on to the record store, the device file system, the contact manager and a SyncManager.
 * The constructor restores the media map, drops stale entries, loads or recreates Settings, loads
 * a locale file and restores or reloads the destination configuration, so most other methods
 * assume _settings, _destinationConfig and _mediaMap are already set. Media entries are
 * MediaDescriptor objects keyed by file locator in _mediaMap; marking, status and progress changes
 * mutate those shared objects and announce each change with beginUpdate() followed by fireEvent().
 * Registration, configuration and authentication requests run on their own threads and report back
 * through onEvent(), which updates settings or destinations, persists them and fires named events.
 * Album sync posts the stored change log as XML, parses the reply into BlogEntry objects, then
 * writes new album records and a fresh change log.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.rms.RecordStoreException;

/**
 * ModelFacade is the single point of access to the model. This is a
 * singleton.
 */
public class ModelFacade extends BaseFacade implements EventHandler {

	private Logger _log;

	/**
	 * Read and written by the double-checked locking in getInstance(); the private constructor is
	 * reached only from there.
	 */
	private static volatile ModelFacade _instance;

	private final String _settingsFileName = "_DO_NOT_DELETE_CONF.tmp";

	private final String _dataFileName = "_DO_NOT_DELETE_DATA.tmp";

	private final String _cacheSuffix = ".cache";
	
	/**
	 * Filled by the constructor with "en_UK" and "fr_FR"; the locale loop matches the two-letter
	 * code from getLocale() as a substring of these names.
	 */
	public static String[] locales;

	private DataStore _recordStore;

	private FileSystem _fileSystem;

	private ContactManager _contactManager;

	private SyncManager _syncManager;

	/**
	 * Handed to the sync manager by suspendSync(), which then sets this field to null.
	 */
	private Vector _pendingEvents;

	/**
	 * Key into _mediaMap used by uploadCurrentMedia() and every postcard setter;
	 * setCurrentMediaId() must name an existing entry before those are called, or the map lookup
	 * yields null.
	 */
	private String _currentMediaId;

	/**
	 * Maps locator strings to MediaDescriptor objects; loaded from the record store at startup and
	 * written back as a whole by storeMediaDetails2().
	 */
	private Hashtable _mediaMap;

	/**
	 * Lazily built list of locators in comparator order; null means the next getMediaNames() or
	 * getMediaNameAt() rescans the media folders.
	 */
	public Vector mediaNames;

	/**
	 * Sorted descriptors from the last folder scan; cleared together with mediaNames so both are
	 * rebuilt with the same order.
	 */
	private Vector _mediaFileCache;
	
	private boolean _albumSyncDone = false;

	/**
	 * Single-slot array whose element 0 is refreshed from string 120 each time a locale file is
	 * loaded, so callers holding the array see the new text.
	 */
	private String[] _localeStrings =  new String[] {Strings.get(120)};

	private DestinationConfig _destinationConfig;

	private Settings _settings;

	private Destination _currentDestination;

	/**
	 * Set when the platform language differs from the stored one; startDestinationUpdate() then
	 * resets the configuration version to "0.0".
	 */
	private boolean _destinationReset = false;

	/**
	 * The order of steps matters: _mediaMap must be loaded before clearRenamedImages2() and the
	 * SyncManager use it, and _settings must exist before the locale and country checks read it.
	 */
	private ModelFacade() {
		// Initialize logger
		_log = Logger.getLogger("ba");
		_log.setLevel(LogLevel.DEBUG);
		
		_log.debug("ModelFacade() MOdelFacade : " + this);
		locales = new String[] { "en_UK", "fr_FR" };
		// Initialize helpers
		_recordStore = new DataStore();
		_fileSystem = new DeviceFileSystem();
		_contactManager = new ContactAccessor();

		_mediaMap = _recordStore.loadMediaMap();
		// Removes descriptors whose recorded size no longer matches the file on disk before the
		// sync manager is created.
		clearRenamedImages2();
		_syncManager = new SyncManager(this);
		_pendingEvents = new Vector(5);

		// Deletes resource records whose thumbnail file in the temp folder has size 0.
		checkImageIntegrity2();

		// Setting Settings 
		try {
			// If no settings can be restored, a fresh Settings object is created and saved, so
			// _settings is set on every path out of this block.
			loadSettings();
		} catch (Exception ex) {
			_log.debug("ModelFacade() Exception restoring Settings: " + ex);
			_settings = new Settings();
		    
			try {
				saveSettings();
			} catch (Exception ex1) {
				_log.error("ModelFacade() Exception storing the initial Settings: " + ex);
			}
		}
		
		try {
						
			// Compare the platform language with the language stored in
			// the settings
			if (!getLocale().equals(_settings.getLocale())) {
				// LANGUAGE HAS CHANGED
				_log.debug("ModelFacade() LANGUAGE HAS CHANGED TO="
						+ getLocale());
				// A language change also forces a full destination refresh later on, through the
				// version reset in startDestinationUpdate().
				_destinationReset = true;
				// Store new language setting
				_settings.setLocale(getLocale());
				try {
					saveSettings();
				} catch (Exception ex1) {
				}
				
			}
			// Load the locale textfile
			
			
			for (int i = 0; i < locales.length; i++) { 
				//get locale from the properties and not from settings
				if (locales[i].indexOf(getLocale()) != -1)  {
					// For "fr", i=0 tests "en_UK" (no match, so en_UK is loaded as a fallback),
					// i=1 tests "fr_FR", loads it and breaks; for "en" the first entry matches and
					// the loop stops at once.
					setLanguage(locales[i]);
					_log.debug("ModelFacade() LOAD LOCALE="
							+ locales[i]);
					break;
				}
				else {
					// Loads the first locale on each non-matching pass, so en_UK stays active when
					// no entry contains the platform code.
					setLanguage(locales[0]);
				}
					
			}
			
		} catch (IOException ex) {
			_log.debug("ModelFacade() Problem loading language: " + ex);
		}

		// Computed once so the finally block uses the same country as the comparison below.
		String smscCountry = getSmscCountry();
		
		// Check the SMSC country and store/reset if changed
		try {

			_log.debug("ModelFacade() SMSC Country=" + getSmscCountry());
			_log.debug("ModelFacade() Stored Country=" + getStoredCountry());

			// An unchanged country keeps the stored destination config; a new one is stored, every
			// media entry's progress and status are reset, and the throw jumps to the catch that
			// loads the bundled config for that country.
			if (getStoredCountry().equals(smscCountry)) {

			} else {
				setStoredCountry(smscCountry);
				resetMediaEntries();
				throw new Exception("SMSC country has changed. Wipe the config.");
			}
			// Restore the stored destination config
			resetDestinationConfig();

		} catch (Exception ex) {
			_log.debug("ModelFacade() Restore destination config: " + ex);
			// Loads the resource "/destinationConfig_<country>.xml", for example
			// "/destinationConfig_FR.xml", and saves it as the new stored config.
			loadDestinationConfigFile(getSmscCountry()); 
			try {
				saveDestinationConfig();
			} catch (Exception ex1) {
				_log
						.error("ModelFacade() Exception storing the initial Destination Configuration: "
								+ ex1);
			}
		}
		finally {
			// Runs on every path, so the current destination always reflects the SMSC country at
			// startup.
			setCountryDestination(smscCountry);
		}
		
	}

	/**
	 * Picks the current destination from the country code through countryToDestinationId(); a
	 * later selectDestination() call can override it.
	 */
	public void setCountryDestination(String smscCountry) {
		setCurrentDestination(getDestination(countryToDestinationId(smscCountry)));
	}
	
	/**
	 * Case-sensitive mapping: "FR" gives "EP", "UK" gives "PB", and any other value, such as "fr"
	 * or "DE", gives "PI".
	 */
	private String countryToDestinationId(String smscCountry) {
		if (smscCountry.equals("FR")) {
			return "EP";
		} 
		else if (smscCountry.equals("UK")) {
			return "PB";
		} else {
			return "PI";
		}
	}

	/**
	 * Reset media entries
	 */
	private void resetMediaEntries() {
		// Sets each descriptor's progress to 0 and status to -1 and calls reset(); the map is
		// changed in memory only and is not stored here.
		Enumeration keys = _mediaMap.keys();
		while (keys.hasMoreElements()) {
			String locator = (String) keys.nextElement();

			MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
			md.setProgress(0);
			md.setStatus(-1);
			md.reset();
		}
	}

	/**
	 * Replaces _destinationConfig with a new instance before parsing, so if parsing throws an
	 * IOException the field holds that new object with whatever was read before the failure.
	 */
	public void loadDestinationConfigFile(String smscCountry) {

		try
		{

			StringBuffer fileName = new StringBuffer();
			fileName.append("/");
			fileName.append("destinationConfig_"); // hardcoded name in the
			// midlet for deployment
			fileName.append(smscCountry);
			fileName.append(".xml");

			_log.debug("ModelFacade() LOAD CONFIG FILE="  + fileName.toString());
			
			// The leading slash makes the path absolute from the root of the application's
			// resources.
			InputStream inStream = this.getClass().getResourceAsStream(
					fileName.toString());

			_destinationConfig = new DestinationConfig();
			_destinationConfig.parseConfigIgnoringNew(inStream, smscCountry, true);

		} catch (IOException ex) {
			_log
					.error("restoreDestinationConfigurationFromFile() Exception: "
							+ ex);
		}

	}

	public String getStoredCountry() {
		return _settings.getCountry();
	}

	/**
	 * Persists the country immediately; a failing save is ignored and only the in-memory value
	 * changes.
	 */
	public void setStoredCountry(String smscCountry) {
		_settings.setCountry(smscCountry);
		try {
			saveSettings();
		} catch (Exception ex1) {
		}
		
	}
	
	/**
	 * Only "en" or "fr" are returned: a null property or any other value, including "fr-FR" or
	 * "de", becomes "en".
	 */
	public String getLocale() {
		String locale = System.getProperty("microedition.locale");
		
		if(locale == null || (!locale.equals("en") && !locale.equals("fr"))){
			locale = "en"; // default locale 
		}
		
		return locale;
	}
	
	public static ModelFacade getInstance() {
		// The second null check inside the lock stops two threads that both saw null from each
		// building an instance.
		if (_instance == null) {
			synchronized (ModelFacade.class) {
				if (_instance == null)
					_instance = new ModelFacade();
			}
		}

		return _instance;
	}


	/**
	 * Processes values resulting from events generated by subcomponents.
	 */
	public void onEvent(Object obj, int eventState, Object arg) {
		
		// Dispatch is by the type of the source object; the first three branches exclude each
		// other, while the HttpGatewayConnection test is a separate if evaluated afterwards. Each
		// event is preceded by beginUpdate().
		_log.debug("onEvent() obj=" + obj);
		_log.debug("onEvent() eventState=" + eventState);
		_log.debug("onEvent() arg=" + arg);
		_log.debug("onEvent() isinstance"
				+ (obj instanceof AuthRequestProtocol));

		if (obj instanceof RegistrationRequest) {

			beginUpdate();

			switch (eventState) {
			case 100:
				_log.debug("onEvent() USER_ACTIVATION_SUCCESSFULL");
				// "1" is the value isActivated() tests; the settings are saved after the switch
				// for every state, including unmatched ones.
				_settings.activated = "1";
				fireEvent("registration", String.valueOf(5));
				
				_syncManager.refresh();
				break;
			case 101:
				_log.debug("onEvent() USER_ACTIVATION_NOT_SUCCESSFUL");
				fireEvent("registration", String.valueOf(2));
				break;
			case 103:
				_log.debug("onEvent() USER_ACTIVATION_ROAMING");
				fireEvent("registration", String.valueOf(6));
				break;
			}

			try {
				saveSettings();
			} catch (Exception ex1) {
			}
			
		} else if (obj instanceof ConfigurationUpdateRequest) {

			beginUpdate();

			switch (eventState) {
			case 100:

				// The configuration saved below is the same object startDestinationUpdate() passed
				// to the request.
				_log.debug("onEvent() _destinationConfiguration.getNewDestinationIds().length="
								+ _destinationConfig.getNewDestinationIds2().length);

				// Store new configuration.
				try {
					saveDestinationConfig();
				} catch (Exception ex1) {
				}

				// States 100 to 103 are forwarded as codes 50 to 53; every state except an
				// unmatched one refreshes the sync manager.
				fireEvent("destination_update", String.valueOf(50));
				
				_syncManager.refresh();
				break;
			case 101:
				_log.debug("onEvent() CONFIGURATION_UPDATE_NOT_SUCCESSFUL");
				fireEvent("destination_update", String.valueOf(51));
				_syncManager.refresh();
				break;
			case 102:
				_log.debug("onEvent() CONFIGURATION_UPDATE_NOT_SUCCESSFUL");
				fireEvent("destination_update", String.valueOf(52));
				_syncManager.refresh();
				break;
			case 103:
				_log
						.debug("onEvent() CONFIGURATION_UPDATE_ILLEGAL_ROAMING");
				fireEvent("destination_update", String.valueOf(53));
				_syncManager.refresh();
				break;
			}

		} else if (obj instanceof AuthRequestProtocol) {

			beginUpdate();

			_log.debug("onEvent() event from AuthenticationRequestProtocol "
					+ eventState);

			switch (eventState) {
			case 101:

				// For authentication events the argument is the destination id as a String.
				String destinationId1 = (String) arg;

				_log.debug("onEvent() AUTHENTICATION_FAILED for DEST ID="
						+ destinationId1);

				Destination dest1 = _destinationConfig
						.findDestination(destinationId1);

				// The cleared username and password are persisted by the save after the switch.
				dest1.setUsername("");
				dest1.setPassword("");

				fireEvent("authentication", String.valueOf(61));

				break;
			case 102:

				_log.debug("onEvent() AUTHENTICATION_ROAMING for DEST ID="
						+ (String) arg);

				fireEvent("authentication", String.valueOf(62));

				break;
			case 100:
				String destinationId = (String) arg;

				_log.debug("onEvent() AUTHENTICATION_SUCCESS for DEST ID="
						+ destinationId);

				// Success is announced before the destination is marked authenticated; the
				// configuration is then saved here and once more after the switch.
				fireEvent("authentication", String.valueOf(60));

				// Mark authentication
				_destinationConfig.findDestination(destinationId)
						.setAuthenticated(true);

				try {
					saveDestinationConfig();
				} catch (Exception ex1) {
				}
				
				break;
			case 103:

				String destinationId2 = (String) arg;

				_log.debug("onEvent() AUTHENTICATION_DENIED for DEST ID="
						+ destinationId2);

				Destination dest2 = _destinationConfig
						.findDestination(destinationId2);

				dest2.setUsername("");
				dest2.setPassword("");

				fireEvent("authentication", String.valueOf(63));

				break;
			case 600:
				_log.debug("onEvent() startingActivation");
				
				// Starts registration with roaming forced on and fires the registration event with
				// code 0.
				startActivation2();
				
				break;

			}
			
			try {
				// Runs for every authentication state, including 102 and 600, which change no
				// destination data.
				saveDestinationConfig();
			} catch (Exception ex1) {
			}
		}

		if (obj instanceof HttpGatewayConnection) {

			switch (eventState) { 
				case 10:
					// State 10 carries a country string; when it differs from the stored one, the
					// country is stored, the bundled config for it is reloaded and the
					// connection's roaming flag is set from that config. The current destination
					// is not changed.
					String networkDescription = (String) arg;
					if (!getStoredCountry().equals(networkDescription)) {
						setStoredCountry(networkDescription);
						loadDestinationConfigFile(networkDescription);
						((HttpGatewayConnection)obj).setRoamingAllowed(!_destinationConfig.isRoamingForbidden());
					}
			}
		
		}

	}

	

		
	/**
	 * Works on the descriptor named by _currentMediaId; an incomplete value set restarts from
	 * progress 0, while a complete one keeps its progress.
	 */
	public void uploadCurrentMedia() {
		MediaDescriptor md = (MediaDescriptor) _mediaMap.get(_currentMediaId);
		
		if (!md.getValueSet().isComplete()) {
			md.setProgress(0);
		}

		// Prepare the upload set for the current destination.
		createUploadSet(md);
		
		// Returns the same value set that createUploadSet() just prepared, since both read
		// md.getValueSet().
		MediaValueSet postCardSet = getCurrentMedia();
		
		// Queue the upload request.
		startUploadTask(_currentMediaId, postCardSet);

		// Mode 2 marks a single current-media upload, as opposed to mode 1 used for marked album
		// entries in uploadMedia().
		md.setMode(2);
		setMediaStatus2(_currentMediaId, 22); // in progress
	}
	
	/**
	 * Marked entries are queued in MediaComparator order, each through uploadMedia().
	 */
	public void startUploadPhotoalbumEntities() {
		Vector filteredElements = getMarkedMediaEntries();
		
		
		_log.debug("startUploadPhotoalbumEntities() filteredElements()=" + filteredElements);
		uploadEntities(filteredElements.elements());
	}
	
	
	/**
	 * Builds the result by insertion: each marked descriptor goes before the first element it
	 * compares less than or equal to. With [A, C] and B where A < B < C, i stops at 1 and the list
	 * becomes [A, B, C]; a descriptor equal to an existing one is placed before it.
	 */
	public Vector getMarkedMediaEntries() {
		Enumeration markedEntryEnumeration = _mediaMap.keys();
		Vector markedEntries = new Vector();
		String locator;
		Comparator c = new MediaComparator();
		
	    while (markedEntryEnumeration.hasMoreElements()) {
	    	
	    	locator = (String) markedEntryEnumeration.nextElement();
			MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
			
			if (md.isMarked()) {
				// insert sorted 
				
				int i = 0;
				int size = markedEntries.size();
				while (i < size)
				{
					if (c.compare(md, (MediaDescriptor)markedEntries.elementAt(i)) <= 0)
						break;
					i++;
				}
				markedEntries.insertElementAt(md, i);
			}
	    }
		return markedEntries;
	}
	
	/**
	 * Expects MediaDescriptor elements; each is looked up again by locator in uploadMedia().
	 */
	private void uploadEntities(Enumeration entries) {
	    while (entries.hasMoreElements()) {
	    	MediaDescriptor md = (MediaDescriptor) entries.nextElement();
	    	String locator = md.getLocator();
			
	    	_log.debug("startUploadPhotoalbumEnties() Current Media Value Set: " + md.getValueSet().getItem());
			uploadMedia(locator);
			
		}
	}
	
	/**
	 * Same steps as uploadCurrentMedia() but for a given locator and with mode 1.
	 */
	private void uploadMedia(String locator) {
		
		MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
		
		if (!md.getValueSet().isComplete()) {
			md.setProgress(0);
		}

		// Create the upload set.
		MediaValueSet mediaValueSet = createUploadSet(md);

		// Queue the upload request.
		startUploadTask(locator, mediaValueSet);
		md.setMode(1);
		setMediaStatus2(locator, 22); // in progress
	
		
	}
	
	/**
	 * The roaming flag is read at queue time, so a later settings change does not affect already
	 * queued uploads; the sync manager both listens to and runs the connection.
	 */
	private void startUploadTask(String locator, MediaValueSet mediaValueSet) {
		// Queue the upload request.
		HttpUploadConnection h = new HttpUploadConnection(
				isRoamingAllowedForConnections2(), this, mediaValueSet, locator);

		h.setListener(_syncManager);
		_syncManager.addUpload(h);
	}

	private MediaValueSet createUploadSet(MediaDescriptor md) {

		MediaValueSet mediaValueSet = md.getValueSet();
		// Items of type 2 always go to destination "PC"; all others go to the current destination,
		// whose size limits apply in both cases, so a current destination must be set.
		mediaValueSet.setDestinationId(mediaValueSet.getItem().getType() == 2 ? "PC" : getCurrentDestination().getId());
		mediaValueSet.setMaxSize(getCurrentDestination().getMaxWidth(),
				getCurrentDestination().getMaxHeight());

		return mediaValueSet;
	} 

	/**
	 * Runs the request on a new thread; its outcome arrives through onEvent() because this facade
	 * is its listener.
	 */
	public void startRegistration(boolean b) {
		RegistrationRequest r = createRegistrationRequest(b);
		r.setListener(this);

		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Sends on the calling thread with no listener set, so no result comes back through onEvent().
	 */
	public void cancelRegistration(boolean b) {
		RegistrationRequest r = createRegistrationRequest(b);
		r.send();
	}

	private RegistrationRequest createRegistrationRequest(boolean b) {
		// Roaming is allowed if settings allow it or the caller forces it; the activated flag is
		// parsed as an int, so "1" becomes 1 and a non-numeric value throws NumberFormatException.
		return new RegistrationRequest(isRoamingAllowedForConnections2() || b,
				Integer.parseInt(_settings.activated));
	}

	public boolean isActivated() {
		return _settings.activated.equals("1");
	}

	/**
	 * Begins the configuration update process.
	 * 
	 * @param eventHandler
	 */
	public void startDestinationUpdate(EventHandler eventHandler) {

		// Version "0.0" makes the request treat the configuration as initial after a language
		// change.
		if (_destinationReset) {

			_log
					.debug("startDestinationConfigurationUpdate() SET DEST VERSION TO INITIAL VERSION.");
			_destinationConfig.setVersion("0.0");

		}

		ConfigurationUpdateRequest c = new ConfigurationUpdateRequest(
				isRoamingAllowedForConnections2(), _destinationConfig,
				getPlatformLocale2());
		c.setListener(eventHandler);

		Thread t = new Thread(c);
		t.start();

		// Set right after the thread starts, before the request has finished or succeeded.
		_destinationConfig.setUpdatedOnFirstStart(true);
	}

	/**
	 * Start authentication process.
	 * 
	 * @param roamingAllowed
	 * @param destinationID
	 * @param user
	 * @param password
	 */
	public void startAuthentication(boolean roamingAllowed,
			String destinationID, String user, String password) {

		Destination d = this.getDestination(destinationID);
		d.setUsername(user);
		// The destination keeps the value returned by encryptPassword(), while the request below
		// receives the password as given.
		d.setPassword(PhotoalbumController.encryptPassword(password));

		AuthRequestProtocol a = new AuthRequestProtocol((isRoamingAllowedForConnections2() || roamingAllowed),
				destinationID, user, password);
		a.setListener(this);

		Thread t = new Thread(a);
		t.start();
	}

	/**
	 * Queues a new upload for every pending value set of every descriptor, without changing status
	 * or mode.
	 */
	public void resumePendingUploads() {

		Enumeration elements = _mediaMap.elements();
		MediaDescriptor md = null;
		MediaValueSet mvs[] = null;

		// Find pending Mediaitems
		while (elements.hasMoreElements()) {
			md = (MediaDescriptor) elements.nextElement();
			mvs = md.getValueSets();
			for (int i = 0; i < mvs.length; i++) {
				if (mvs[i].isPending() ){
					startUploadTask(md.getLocator(), mvs[i]);
				}
			}
		}

	}

	/**
	 * Hands the buffered events to the sync manager and resumes it; afterwards _pendingEvents is
	 * null.
	 */
	public void suspendSync() {
		_syncManager.setPendingEvents(_pendingEvents);
		_pendingEvents = null;
		_syncManager.resume();
	}
	
	public void pauseSync() {
		_syncManager.pause(); 
	} 

	public void resumeSync() {
		_syncManager.resume();
	}
	
	public void startSync() {
		_syncManager.start();
	}

	public void cancelSync() {
		_syncManager.cancel();
	}

	/**
	 * After the manager resets, descriptors still in status 22 are reset and set back to -1.
	 */
	public void resetSync() {
		_syncManager.reset();
		resetUploadProgressStatus2();
	}

	/**
	 * Replaces the manager's pending events with a new empty vector; _pendingEvents itself is
	 * untouched.
	 */
	public void clearPendingEvents() {
		_syncManager.setPendingEvents(new Vector(3));
	}

	public void flushSync() {
		_syncManager.flush();
	}
	
	public SyncManager getSyncManager() {
		return _syncManager;
	}

	public void syncAlbums() throws IOException {
		_log.debug("startAlbumSync() called.");

		HttpConnection conn = null;
		OutputStream oStream = null;
		InputStream iStream = null;
		ByteArrayInputStream bais = null;
		DataInputStream dais = null;
		byte[] bytes = null;
		StringBuffer xml;

		try {

			// The request carries the headers set in openPostConnection() plus the timestamp
			// stored from the last completed sync.
			conn = openPostConnection(PixotaMIDlet.albumSyncUrl);
			AlbumConfig cfg = loadAlbumConfig();
			conn.setRequestProperty("x-client-timestamp", cfg.getStoredTimestamp());

			xml = new StringBuffer(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><albumsync>");

			// Each change-log record is a serialized BlogEntry; they are read back and appended in
			// record order inside one albumsync element.
			Vector changeLog = _recordStore
					.getRecords("albumChangeLog");
			int size = changeLog.size();
			for (int i = 0; i < size; i++) {
				bytes = (byte[]) changeLog.elementAt(i);
				BlogEntry blog = new BlogEntry();
				bais = new ByteArrayInputStream(bytes);
				dais = new DataInputStream(bais);
				blog.readFrom(dais);
				xml.append(blog.toXml());
			}

			xml.append("</albumsync>");

			oStream = conn.openOutputStream();
			// The body is written before the input stream is opened, since opening it sends the
			// request and reads the reply.
			oStream.write(xml.toString().getBytes());

			// The change log is emptied once the body is written, before the reply is read;
			// processSyncTransactions() then stores new change-log records built from the reply.
			_recordStore.clearRecords("albumChangeLog");

			iStream = conn.openInputStream();
			Vector v = parseSyncResponse(iStream);

			_log.debug("startAlbumSync() transactions.size()=" + v.size());

			processSyncTransactions(v);

		}

		catch (RecordStoreException e) {
			// Only record store errors are caught; an IOException runs the finally block and then
			// propagates to the caller.
			_log.error("startAlbumSync() Exception: " + e);
			e.printStackTrace();
		} finally {
			
			// Marks sync done and fires album_sync whether or not the exchange succeeded; each
			// close has its own try so one failure does not skip the rest.
			_albumSyncDone = true;
			beginUpdate();
			fireEvent("album_sync", null);
			
			try {
				if (oStream != null) {
					oStream.close();
				}
			}

			catch (IOException ex1) {
				ex1.printStackTrace();
			}

			try {
				if (iStream != null) {
					iStream.close();
				}
			}

			catch (IOException ex1) {
				ex1.printStackTrace();
			}

			try {
				if (conn != null) {
					conn.close();
				}
			} catch (IOException ex1) {
				ex1.printStackTrace();
			}

			try {
				if (bais != null) {
					bais.close();
				}
			} catch (IOException ex1) {
				ex1.printStackTrace();
			}

			try {
				if (dais != null) {
					dais.close();
				}
			} catch (IOException ex1) {
				ex1.printStackTrace();
			}

			conn = null;
			oStream = null;
			bais = null;
			dais = null;
			bytes = null;

		}

	}
	
	public boolean isAlbumSyncDone() {
		return _albumSyncDone;
	}

	/**
	 * Returns a default AlbumConfig when the store holds no record; only the first record is read.
	 */
	private AlbumConfig loadAlbumConfig() throws IOException {
		AlbumConfig cfg = new AlbumConfig();
		ByteArrayInputStream bais = null;
		DataInputStream dais = null;

		try {
			byte[] bytes;
			Vector v = _recordStore
					.getRecords("albumConfig");
			if (v.size() > 0) {
				bytes = (byte[]) (byte[]) v.elementAt(0);
				bais = new ByteArrayInputStream(bytes);
				dais = new DataInputStream(bais);
				cfg.readFrom(dais);
				bytes = null;
			}
		} finally {
			if(dais != null)
				dais.close();
			if(bais != null)
				bais.close();
		}

		return cfg;

	}

	/**
	 * Pull-parser loop: event 2 is a start tag, 4 text, 3 an end tag and 1 end of document. Text
	 * is kept from the last text event, so each end tag reads the text just before it. A blog
	 * element holds album elements whose child tags fill one ActionPayload; on an XmlException the
	 * blogs collected so far are returned.
	 */
	private Vector parseSyncResponse(InputStream stream) throws IOException {

		Vector v = new Vector(5);
		ActionMessage m = null;
		BlogEntry t = null;
		ActionPayload p = null;

		try {
			boolean parsing = true;
			XmlParser parser = new XmlParser();
			parser.parse(stream, null);
			String tag;
			String text = "";

			while (parsing) {

				switch (parser.next()) {
				case 2: { // start tag
					tag = parser.getName();

					if (tag.equals("blog")) {
						// New objects are created on start tags and linked on end tags: closing
						// album attaches the payload to its message and the message to the current
						// blog.
						t = new BlogEntry();
					} else if (tag.equals("album")) {
						m = new ActionMessage();
						p = new ActionPayload();
					}
				}
					break;
				case 4: { // text
					text = parser.getText();
				}
					break;
				case 3: // end tag

					tag = parser.getName();

					if (tag.equals("blog")) {
						v.addElement(t);
					} else if (tag.equals("album")) {
						m.setPayload(p);
						t.addMessage(m);
					} else if (tag.equals("name")) {
						p.setName(text);
					} else if (tag.equals("id")) {
						p.setId(text);
					} else if (tag.equals("tempid")) {
						p.setTempId(text);
					} else if (tag.equals("status")) {
						p.setStatus(text);
					} else if (tag.equals("imgcount")) {
						p.setImageCount(Integer.parseInt(text));
					} else if (tag.equals("action")) {
						m.setAction(Integer.parseInt(text));
					} else if (tag.equals("album_timestamp")) {
						// Load album config object to change the timestamp.
						AlbumConfig cfg = loadAlbumConfig();
						// The reply's timestamp is stored at once in record 1 of albumConfig, so
						// it survives even if the rest of the reply fails.
						_log.debug("parseSyncTransactionMessage() text=" + text);
						cfg.setTimestamp(text);

						// Store changed object.
						try {
							_recordStore.store(cfg,
									"albumConfig",
									1);
						} catch (Exception ex2) {

							_log.error("parseSyncTransactionMessage() "
									+ ex2);
						}
					}
					break;
				case 1: // end of document
					parsing = false;
					break;
				}

			}

		} catch (XmlException e) {
			_log.error("parseSyncTransactionMessage() " + e);

		}

		return v;

	}

	/**
	 * Each blog yields a new change-log entry with the same title. Action 2 gets a fresh local id,
	 * is stored in albumElements, rewritten as action 8 and added to the entry; action 4 updates
	 * the record with the payload's id. The entry is stored even when it has no messages.
	 */
	private void processSyncTransactions(Vector v) {

		try {
			int size = v.size();
			for (int i = 0; i < size; i++) {
				BlogEntry b = (BlogEntry) v.elementAt(i);
				BlogEntry b2 = new BlogEntry();
				b2.setTitle(b.getTitle());
				Vector vMsg = b.getMessages();

				int msgsize = vMsg.size();
				for (int j = 0; j < msgsize; j++) {
					ActionMessage m = (ActionMessage) vMsg.elementAt(j);
					int action = m.getAction();
					ActionPayload p = m.getPayload();

					// A record store failure skips only that message; the loop continues with the
					// next one.
					try {

						if (action == 2) { // add
							int id = _recordStore
									.nextId("albumElements");
							_log.debug("addAlbum() assignedID=" + id);
							p.setId(id + "");
							_recordStore.store(p,
									"albumElements");
							m.setAction(8);
							b2.addMessage(m);
						} else if (action == 4) {
							_recordStore.updateId(
									"albumElements", Integer
											.parseInt(p.getId()));
						}
					} catch (RecordStoreException e1) {
						_log
								.error("processTransactions() Not able to executea single sync action: "
										+ e1);

					}
				}

				_recordStore.store(b2, "albumChangeLog");

			}

			// Set stored sync timestamp to current.
			AlbumConfig cfg = loadAlbumConfig();
			// Copies the timestamp set while parsing into the stored timestamp sent as
			// x-client-timestamp on the next sync.
			cfg.setStoredTimestamp(cfg.getTimestamp());
			_recordStore.store(cfg, "albumConfig",
					1);

		}

		catch (Exception ex) {
			_log.error("processTransaction() Exception:" + ex);
			ex.printStackTrace();
		}

	}

	/**
	 * Stores the album locally with the next free id and queues an add message (action 2) in the
	 * change log, which the next syncAlbums() sends.
	 */
	public void addAlbum2(String name, String status) {

		_log.debug("addAlbum() called.");
		try {
			int newID = _recordStore.nextId("albumElements");
			ActionPayload p = new ActionPayload(newID + "", name);
			p.setStatus(status);
			_log.debug("addAlbum() newID=" + newID);
			_log.debug("addAlbum() album=" + p);
			_recordStore.store(p, "albumElements");

			BlogEntry b = new BlogEntry();
			b.setTitle("Photobox");
			ActionMessage a = new ActionMessage();
			a.setAction(2); // add
			a.setPayload(p);
			b.addMessage(a);

			_recordStore.store(b, "albumChangeLog");

		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads the complete map of albums from the album store.
	 * 
	 * @return - the map of albums
	 */
	public Hashtable loadAlbumMap() {

		// Map is keyed by payload id, so a later record with the same id replaces an earlier one;
		// a record that fails to read is logged and skipped.
		ByteArrayInputStream bais = null;
		DataInputStream dais = null;
		Hashtable m = new Hashtable(10);

		ActionPayload p = null;

		byte[] bytes;
		Vector v = _recordStore.getRecords("albumElements");

		int size = v.size();
		for (int i = 0; i < size; i++) {

			try {

				bytes = (byte[]) v.elementAt(i);
				p = new ActionPayload();
				bais = new ByteArrayInputStream(bytes);
				dais = new DataInputStream(bais);

				p.readFrom(dais);
				m.put(p.getId(), p);

			} catch (IOException ex) {
				_log.error("getAlbumMap() IOException: " + ex);
				ex.printStackTrace();
			}

			finally {

				try {
					if (bais != null) {
						dais.close();
					}
				} catch (IOException ex1) {
					ex1.printStackTrace();
				}

				try {
					if (bais != null) {
						bais.close();
					}
				} catch (IOException ex1) {
					ex1.printStackTrace();
				}

			}
		}

		return m;

	}

	public void setLocaleStrings(String[] s) {
		_localeStrings = s;
	}

	public String[] getLocaleStrings() {
		return _localeStrings;
	}

	public boolean hasMediaEntry(String locator) {
		// Looks up the store's resource map, not _mediaMap, so the two can disagree.
		boolean b = _recordStore.getResourceMap().containsKey(locator);
		return b;
	}

	public byte[] getThumbnailData(String locator) {

		// The locator must be in the resource map; otherwise mri is null and getValue() throws
		// NullPointerException.
		ResourceEntry mri = (ResourceEntry) _recordStore.getResourceMap().get(
				locator);
		String dataName = mri.getValue();
		return _fileSystem.readFile(dataName);

	}

	public int[] getImageDimensions(String locator) {

		ResourceEntry mri = (ResourceEntry) _recordStore.getResourceMap().get(
				locator);

		// Returns {width, height} from the stored resource entry.
		int[] i = new int[2];
		i[0] = mri.getWidth();
		i[1] = mri.getHeight();
		return i;

	}

	private void checkImageIntegrity2() {
		Enumeration entries;
		try {
			entries = _recordStore.getResourceMap().elements();

			ResourceEntry mri = null;

			while (entries.hasMoreElements()) {
				mri = (ResourceEntry) entries.nextElement();
				// Thumbnails are checked at root + "temp/" + the entry value; any exception ends
				// the scan for the remaining entries.
				String locator = _fileSystem.getRoot()
						+ "temp/" + mri.getValue();
				_log.debug("checkImageIntegrity() thumb file location="
						+ locator);
				_log.debug("checkImageIntegrity() size="
						+ _fileSystem.getSize(locator));
				if (_fileSystem.getSize(locator) == 0) {
					_recordStore.deleteRecord(mri.getName());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void storeFlags(String locator, boolean protectedFlag,
			boolean kioskVisibilityFlag) {

		_recordStore.setFlags(locator, protectedFlag, kioskVisibilityFlag);
	}

	public boolean isSyncEnabled() {
		return _recordStore.isEnabled();
	}

	/**
	 * Save failures are swallowed, so the declared exceptions are not thrown by the save.
	 */
	public void setAutoSync(boolean b) throws IOException, RecordStoreException {
		_settings.setAutoSync(b);
		try {
			saveSettings();
		} catch (Exception ex1) {
		}
	}

	public boolean isAutoSync() {
		return _settings.isAutoSync();

	}

	/**
	 * @param status
	 * @return the album records whose status matches
	 */
	public Vector getAlbumsForStatus(String status) {
		Enumeration elements = _recordStore.getAppInfo().getAlbumRecords().elements();
		Vector result = new Vector(5);

		while (elements.hasMoreElements()) {
			String[] tmp = (String[]) elements.nextElement();
			// Each album record is a String array whose element 3 holds the status, so every
			// record needs at least four elements.
			if (tmp[3].equals(status)) {
				result.addElement(tmp);
			}
		}

		return result;

	}

	public int[] getThemeIds2() {

		String[] themeIdStrings = _destinationConfig.getThemes();
		_log.debug("getThemeIds() themeIdStrings.length="
				+ themeIdStrings.length);
		int[] themeIds = new int[themeIdStrings.length];

		for (int i = 0; i < themeIdStrings.length; i++) {
			// Theme ids must be numeric strings; any other value throws NumberFormatException.
			themeIds[i] = Integer.parseInt(themeIdStrings[i]);
		}

		return themeIds;
	}

	/**
	 * Loads strings and reloads commands, then records the locale at index 3 of the stored app
	 * info vector.
	 */
	public void setLanguage(String locale) throws IOException {

		loadLocaleFile(locale);

		Vector appInfo = _recordStore.loadVector();

		try {
			appInfo.setElementAt(locale, 3);
		} catch (Exception ex1) {
			_log.error("setLanguageIdentifier() Exception: " + ex1);
			appInfo.addElement(locale);
		}

		_recordStore.storeVector(appInfo);

	}

	private void loadLocaleFile(String locale) throws IOException {
		Strings.load("/" + locale + ".loc");

		// Update commands
		Commands.getInstance().reload();

		_localeStrings[0] = Strings.get(120);

	}

	/**
	 * Returns null when index 3 is missing; that null is then used as the locale sent with
	 * requests.
	 */
	public String getPlatformLocale2() {
		Vector appInfo = _recordStore.loadVector();
		String languageId = null;

		try {
			languageId = (String) appInfo
					.elementAt(3);
		} catch (Exception ex1) {

			_log.error("getPlatformLocale() Exception: " + ex1);

		}

		_log.debug("getPlatformLocale() languageID=" + languageId);

		return languageId;
	}

	/**
	 * Synchronized so the background thread started on upload completion and other callers do not
	 * store the map at the same time.
	 */
	public synchronized void storeMediaDetails2() {
		_log.debug("storeMediaDetails() STORED #MEDIA ENTITIES="
				+ _mediaMap.size());
		_recordStore.storeMap(_mediaMap);
	}

	public void setMediaReady(String locator) {
		MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
		// State 2 is set before commit(), so the committed descriptor carries it.
		md.setState(2);
		md.commit();
	}
	
	public void setMediaValue(String locator, int value) {
		MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
		md.setState(value);
	}
	
	public int getMediaPriority(String locator) {
		MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
		// Returns the item type; type 2 is the one createUploadSet() sends to destination "PC".
		return md.getValueSet().getItem().getType();
	}

	public void setPostcardData(byte[] data) {
		getCurrentPostcardSet().setPayload(data);
	}

	public void setCurrentMediaId(String mediaId) {
		_currentMediaId = mediaId;
	}

	public void setPostcardMessage(String message) {
		getCurrentPostcardSet().setTheme(message);
	}

	/**
	 * All three fields go to the same ContactMessage of the current media.
	 */
	public void setPostcardFields(String to, String subject, String from) {
		getCurrentPostcardSet().setRecipient(to);
		getCurrentPostcardSet().setSubject(subject);
		getCurrentPostcardSet().setSender(from);
	}

	public void setPostcardContact(Address address) {

		getCurrentPostcardSet().setContactInfo2(address);

	}

	private MediaValueSet getCurrentMedia() {
		return ((MediaDescriptor) _mediaMap.get(_currentMediaId)).getValueSet();
	}

	private ContactMessage getCurrentPostcardSet() {
		// The current media item must be a ContactMessage, otherwise the cast throws
		// ClassCastException.
		ContactMessage cm = (ContactMessage) getCurrentMedia().getItem();

		_log.debug("getCurrentPostcardMediaValueSet() set=" + cm);
		return cm;
	}

	public Hashtable getMediaMap() {
		return _mediaMap;
	}

	public int getMediaStatus(String locator) {
		MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
		// -1 is also the status resetUploadProgressStatus2() writes, so unknown and reset entries
		// look alike.
		if (md == null) {
			return -1;
		}

		return md.getStatus();
	}

	/**
	 * With upload true, marked entries move to status 22 through setMediaStatus2(); with false,
	 * entries already in 22 are marked again so they can be re-queued.
	 */
	public void clearMediaStatus2(boolean upload) {
		_log.debug("clearMediaStatus(" + upload + ")");
		Enumeration keys = _mediaMap.keys();
		while (keys.hasMoreElements()) {
			String locator = (String) keys.nextElement();
			MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
			int status = md.getStatus();
			if (upload) {
				if (md.isMarked()) {
					_log.debug("clearMediaStatus() md.isMarked");
					setMediaStatus2(locator, 22); // in progress
				}

			} else if (status == 22) {
				_log.debug("clearMediaStatus() STATUS_PROGRESS");
				md.setMarked(true);
			}

		}
	}

	public void resetUploadProgressStatus2() {
		_log.debug("resetUploadProgressStatus() called");
		Enumeration keys = _mediaMap.keys();
		while (keys.hasMoreElements()) {
			String locator = (String) keys.nextElement();
			MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
			if (md.getStatus() == 22) {
				md.reset();
				_log.debug("resetUploadProgressStatus() STATUS_PROGRESS");
				setMediaStatus2(locator, -1);
			}
		}
	}

	/**
	 * A descriptor stored with size 2048 whose file now reports 3000 (or 0) is removed from the
	 * map.
	 */
	public void clearRenamedImages2() {
		Enumeration keys = _mediaMap.keys();
		while (keys.hasMoreElements()) {
			String locator = (String) keys.nextElement();
			MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
			if (md.getSize() != _fileSystem.getSize(locator)) {
				_log.debug("clearRenamedImages() REMOVE LOCATOR="
						+ md.getLocator());
				_mediaMap.remove(locator);
			}

		}

	}

	/**
	 * New descriptors take size and timestamp from the file system and are added to the map before
	 * returning.
	 */
	public MediaDescriptor getOrCreateMedia(String locator) {
		if (_mediaMap.containsKey(locator)) {
			return (MediaDescriptor) _mediaMap.get(locator);
		} else {
			MediaDescriptor md = new MediaDescriptor();
			md.setLocator(locator);

			md.setSize(_fileSystem.getSize(locator));

			md.setTimestamp(_fileSystem.getLastModified(locator));
			_mediaMap.put(locator, md);

			return md;
		}
	}

	public void setMediaStatus2(String locator, int status) {

		if (_mediaMap.containsKey(locator)) {
			MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
			
			// An unchanged status returns early, so no duplicate image_status event is fired.
			if (md.getStatus() == status)
				return;

			md.setStatus(status);

			_mediaMap.put(locator, md);
			
			// Status 23 triggers onUploaded() and stores the whole map on a background thread so
			// the caller is not blocked by the write.
			if (status == 23) { // uploaded
				_log.debug("setMediaStatus() store STATUS_UPLOADED.");
				md.onUploaded();
				
				Thread t = new Thread() {
					public void run() {
						storeMediaDetails2();
					}
				};
				t.start();
			}
			_log.debug("setMediaStatus() changed status to=" + status);
            
            beginUpdate();
            fireEvent("image_status", md);

		}

	}

	/**
	 * Unlike status changes, every call fires a progress event, even when the value is unchanged.
	 */
	public void setMediaProgress(String locator, int progress) {
		if (_mediaMap.containsKey(locator)) {
			MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
			md.setProgress(progress);
			
			beginUpdate();
			fireEvent("photoalbum_progress", md);
		}
	}

	public void markMedia(String locator) {
		
		MediaDescriptor md = null;
		// Creates a descriptor exactly as getOrCreateMedia() does; an existing one only gets its
		// timestamp filled when it is still 0.
		if (!_mediaMap.containsKey(locator)) {
				md = new MediaDescriptor();
				md.setLocator(locator);

				md.setSize(_fileSystem.getSize(locator));

				md.setTimestamp(_fileSystem.getLastModified(locator));
			
		} 
		else {
			md = (MediaDescriptor) _mediaMap.get(locator);
			if(md.getTimestamp() == 0){
				md.setTimestamp(_fileSystem.getLastModified(locator));
			}
		
		}
		
		md.setMarked(true);
		_mediaMap.put(locator, md);
		

		beginUpdate();
		fireEvent("mark_status", md);

	}

	/**
	 * Unknown locators are ignored and fire no event.
	 */
	public void unmarkMedia(String locator) {
		Object o = _mediaMap.get(locator);
		if (o == null) {
			return;
		}
		MediaDescriptor md = (MediaDescriptor) o;

		md.setMarked(false);
		_mediaMap.put(locator, md);

		beginUpdate();
		fireEvent("mark_status", md);

	}

	/**
	 * Fires one mark_status event per descriptor that was actually marked.
	 */
	public void unmarkAllMedia() {
		MediaDescriptor md;
		Enumeration elements = _mediaMap.elements();
		while (elements.hasMoreElements()) {
			md = (MediaDescriptor) elements.nextElement();
			if (md.isMarked()) {
				md.setMarked(false);
				
				beginUpdate();
				fireEvent("mark_status", md);
			}
		}

	}

	public boolean isMarked(String locator) {
		Object o = _mediaMap.get(locator);
		if (o != null) {
			MediaDescriptor md = (MediaDescriptor) o;
			return md.isMarked();
		}

		return false;
	}

	public int countMarked() {
		int count = 0;
		Object o = null;

		Enumeration elements = _mediaMap.elements();

		while (elements.hasMoreElements()) {
			o = elements.nextElement();

			if (((MediaDescriptor) o).isMarked()) {
				count++;
			}

		}
		return count;

	}

	/**
	 * The entry is removed from the map even when the file delete fails; the return value is the
	 * delete result.
	 */
	public boolean removeMedia(String locator) {
		boolean status = deleteFile(locator);
		_mediaMap.remove(locator);
		refreshMediaList();
		return status;
	}

	/**
	 * Clearing both caches forces a folder rescan; returns the new number of names.
	 */
	public int refreshMediaList() {
		mediaNames = null;
		_mediaFileCache = null;
		getMediaNames();
		return mediaNames.size();
	}

	public Vector getMediaNames() {
		if (mediaNames == null) {

			// Converts the sorted descriptors to their locators.
			Vector mediaNames1 = loadMediaFiles(PixotaMIDlet.mediaFolders);
			int size = mediaNames1.size();
			mediaNames = new Vector(size);
			for (int i = 0; i < size; i++) {
				mediaNames.addElement(((MediaDescriptor) mediaNames1
						.elementAt(i)).getLocator());
			}
		}
		return mediaNames;
	}

	public String getMediaNameAt(int index) {
		if (mediaNames == null) {

			Vector mediaNames1 = loadMediaFiles(PixotaMIDlet.mediaFolders);
			int size = mediaNames1.size();
			mediaNames = new Vector(size);
			for (int i = 0; i < size; i++) {
				mediaNames.addElement(((MediaDescriptor) mediaNames1
						.elementAt(i)).getLocator());
			}
		}
		// An index outside the list throws ArrayIndexOutOfBoundsException.
		return (String) mediaNames.elementAt(index);
	}

	/**
	 * Collects the media descriptors of the JPEG files in the given comma
	 * separated folders. The result is cached.
	 * 
	 * @param pathString
	 * @return the sorted media descriptors
	 */

	public Vector loadMediaFiles(String pathString) {
		// The cache is reused until refreshMediaList() or setDisplayMode() clears it, so new files
		// appear only after that.
		if (_mediaFileCache == null) {
			_mediaFileCache = new Vector(100);
			String path[] = splitCommaList(pathString);

			for (int i = 0; i < path.length; i++) {
				collectImages(path[i], _mediaFileCache);
			}
		}

		return _mediaFileCache;
	}

	/**
	 * Returns locators whose status is any of the given values, for example {22, 23}; order
	 * follows the map's key enumeration.
	 */
	public String[] getMediaIdsByStatus(int[] status_types) {
		Enumeration keys = _mediaMap.keys();
		String locator = null;

		Vector v = new Vector(10);

		while (keys.hasMoreElements()) {
			locator = (String) keys.nextElement();
			MediaDescriptor md = (MediaDescriptor) _mediaMap.get(locator);
			int status = md.getStatus();
			boolean set = false;
			for (int i = 0; i < status_types.length; i++) {
				if (status_types[i] == status) {
					set = true;
					break;
				}
			}
			if (set) {
				v.addElement(locator);
			}
		}

		String[] s = new String[v.size()];
		v.copyInto(s);

		return s;

	}

	public void putMedia(MediaDescriptor md) {
		_mediaMap.put(md.getLocator(), md);
	}

	/**
	 * Scans one folder under the base path: names ending in "/" are subfolders scanned recursively
	 * with the same vector, and JPEG names are inserted in comparator order using the same rule as
	 * getMarkedMediaEntries().
	 */
	public void collectImages(String location, Vector v) {
		Enumeration el = getDirectoryElements2(_fileSystem.getBasePath() + location);
		if (el == null) {
			return;
		}

		String tmp = null;
		MediaDescriptor md = null;
		Comparator c = getComparator();


		// Linear search (fix)
		while (el.hasMoreElements()) {
			tmp = (String) el.nextElement();
			
			if (!tmp.endsWith("/") && isJpegFile(tmp)) {
				md = getOrCreateMedia(_fileSystem.getBasePath() + location + tmp);

				// Insert in right sequence
				int i = 0;
				int size = v.size();
				while (i < size) {
					if (c.compare(md, (MediaDescriptor) v.elementAt(i)) <= 0)
						break;
					i++;
				}
				v.insertElementAt(md, i);
			}
			else if(tmp.endsWith("/")){
				this.collectImages(location + tmp, v);
			}
		}

	}

	/**
	 * Suffix test is case-sensitive: "a.jpg" and "a.JPG" pass, while "a.Jpg" and "a.jpeg" fail.
	 */
	public boolean isJpegFile(String s) {
		if (!s.endsWith("jpg") && !s.endsWith("JPG")) {
			return false;
		}
		return true;
	}

	public FileSystem getFileSystem() {
		return _fileSystem;
	}

	private boolean deleteFile(String filePath) {
		return _fileSystem.delete(filePath);
	}

	public Enumeration getDirectoryElements2(String dir) {
		Enumeration enum2 = null;

		// A SecurityException yields null, which makes collectImages() skip the folder.
		try {
			enum2 = _fileSystem.list(dir);
		} catch (SecurityException ex) {
			_log.error("getDirectoryElements(), SecurityException: " + ex);

		}
		return enum2;
	}

	public byte[] getFileBytes(String filePath) {
		byte[] data = null;

		try {

			data = _fileSystem.readFile(filePath);

		} catch (SecurityException ex) {
			_log.error("getDirectoryElements(), SecurityException: " + ex);

		}
		return data;
	}

	public InputConnection openFileConnection(String filePath) {
		return _fileSystem.open(filePath);
	}

	public byte[] readFileRange(String filePath, int offset, int size)
			throws IOException {

		byte[] data = null;

		try {
			data = _fileSystem.readRange(filePath, offset, size);
		} catch (SecurityException ex) {
			_log.error("getData(), SecurityException: " + ex);
		}

		return data;
	}

	/**
	 * Returns -1 when access is denied.
	 */
	public int getFileSize2(String locator) throws IOException {
		int size = -1;
		try {
			size = _fileSystem.getSize(locator);
		} catch (SecurityException ex) {
			_log.error("getFileSize(), SecurityException: " + ex);
		}

		return size;
	}

	public Vector getContactNames2() {
		Vector v = null;
		// A SecurityException yields null and fires the denied_data_alert event.
		try {
			v = _contactManager.getContactNames();

		} catch (SecurityException ex) {
			_log.error("getContactNames(), SecurityException: " + ex);
			notifyPermissionDenied();
		}
		return v;
	}

	public Address getContactInfo2(String locator) {
		Address result = null;
		try {
			result = _contactManager.getContact(locator);
		} catch (SecurityException ex) {
			_log.error("getContactInfo(), SecurityException: " + ex);
			notifyPermissionDenied();
		}
		return result;
	}

	public void saveContact(Address c, boolean notifyPermission) {
		try {
			_contactManager.saveContact(c, notifyPermission);
		} catch (SecurityException ex) {
			_log.error("getContactInfo(), SecurityException: " + ex);
			notifyPermissionDenied();
		}
	}

	public String[] getDestinationIds() {
		return _destinationConfig.getDestinationIds();
	}
	

	public Destination getDestination(String destinationId) {
		return _destinationConfig.findDestination(destinationId);

	}

	public String[][] getDestinationNamesTable() {
		String[] destinationIds = getDestinationIds();

		// Each row is {id, name}; the name is null when the id has no destination.
		String[][] result = new String[destinationIds.length][2];
		String[] tmp = null;

		for (int i = 0; i < destinationIds.length; i++) {
			tmp = new String[2];
			tmp[0] = destinationIds[i];
			tmp[1] = getDestinationName(destinationIds[i]);
			result[i] = tmp;
		}

		return result;

	}

	public String getDestinationName(String destinationId) {
	
		// A missing destination makes findDestination() return null here, and the resulting
		// NullPointerException is turned into a null name.
		try {
			return _destinationConfig.findDestination(destinationId).getName();
		} catch (NullPointerException ex) {
			_log.debug("getDestinationNameForId(" + destinationId + ") "
					+ ex.toString());

			return null;
		}

	}

	public Credentials getDestinationCredentials(String destinationId) {
		return _destinationConfig.findDestination(destinationId)
				.getCredentials();

	}
	
	public Credentials getDestinationAccount(String destinationId) {
		return _destinationConfig.findDestination(destinationId)
				.getAccount();

	}

	/**
	 * Save errors are passed to the caller, unlike most other saves in this class.
	 */
	public void setDestinationCredentials(Credentials credentials, String id)
			throws Exception {
		_destinationConfig.findDestination(id).setCredentials(credentials);
		saveDestinationConfig();
	}
	
	public void setDestinationAccount(Credentials account, String id)
	throws Exception {
	_destinationConfig.findDestination(id).setAccount(account);
	saveDestinationConfig();
}

	public void saveDestinationConfig() throws Exception {
		_recordStore.saveObject(_destinationConfig,
				"destination_configuration");
	}

	/**
	 * The field is replaced before loading, so if loading throws it holds a fresh, possibly empty
	 * configuration.
	 */
	public void resetDestinationConfig() throws Exception {
		_destinationConfig = new DestinationConfig();

		_recordStore.loadObject(_destinationConfig,
				"destination_configuration");

	}

	public DestinationConfig getDestinationConfig() {
		return _destinationConfig;
	}

	/**
	 * Save failures are ignored; the slots stay changed in memory.
	 */
	public void setDestinationIds(String[] slts) {

		_destinationConfig.setSlots(slts);

		try {
			saveDestinationConfig();
		} catch (Exception ex1) {
		}

	}

	public String[] getNewDestinationIds() {
		return _destinationConfig.getNewDestinationIds2();
	}

	public String[] getDestinationIdList() {
		return _destinationConfig.getSlots();
	}

	/**
	 * Requires a destination with id "PC" in the configuration.
	 */
	public String getPostcardPrice() {

		Destination dest = _destinationConfig.findDestination("PC");

		_log
				.debug("getPostCardPrice() destination = "
						+ dest.getName());

		return dest.getPrice();
	}

	public int getDestinationCount() {

		return _destinationConfig.getFixedIndex();
	}

	public boolean isDestinationUpdated() {
		return _destinationConfig.isUpdatedOnFirstStart();
	}

	public void saveSettings() throws Exception {

		_recordStore.saveObject(_settings, "new_settings");

	}

	/**
	 * The constructor relies on _settings being assigned before loadObject() can throw, and
	 * replaces it afterwards on failure.
	 */
	public void loadSettings() throws Exception {
		_settings = new Settings();

		_recordStore.loadObject(_settings, "new_settings");

	}

	public Settings getSettings() {
		return _settings;
	}

	public void setNetworkMode(int mode) throws Exception {
		_settings.networkMode = mode;
		saveSettings();
	}
	
	/**
	 * The stored code selects the comparator in getComparator(); clearing the caches makes the
	 * next listing sort with it.
	 */
	public void setDisplayMode(int mode) throws Exception {
		_settings.setSyncCode(mode);
		mediaNames = null;
		_mediaFileCache = null;
		saveSettings();
	}
    
	public int getSyncCode() {
		return _settings.getSyncCode();
	}

	public boolean isSettingEnabled() {
		return _settings.isSettingEnabled();
	}

	private HttpConnection openPostConnection(String url) throws IOException {

		// Opens with timeout exceptions enabled; the msisdn and version headers fall back to ""
		// and "0.0" when the store has no value.
		HttpConnection conn = (HttpConnection) Connector.open(url,
				Connector.READ_WRITE, true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent",
				"Java Client: Profile/MIDP-2.0 Configuration/CLDC-1.1");

		conn.setRequestProperty("locale", getPlatformLocale2());
		conn.setRequestProperty("source", PixotaMIDlet.source);

		String msisdn = _recordStore.getMsisdn();
		if (msisdn != null) {
			conn.setRequestProperty("x-client-msisdn", msisdn);

		} else {
			conn.setRequestProperty("x-client-msisdn", "");
		}

		String version = _recordStore.getAppInfo().getVersion();
		if (version != null) {
			conn.setRequestProperty("x-client-version", version);

		} else {
			conn.setRequestProperty("x-client-version", "0.0");
		}

		return conn;
	}

	/**
	 * Fired whenever contact access throws a SecurityException.
	 */
	private void notifyPermissionDenied() {
		beginUpdate();
		this.fireEvent(
						"denied_data_alert",
						"Permission denied to access user data. Please exit and change your settings to allow reading and writing user data.");
	}

	/**
	 * Each entry, including the last, is expected to end with a comma. For "a/,b/," (length 6):
	 * i=0 finds the comma at 2 and takes "a/", i=3 finds the comma at 5 and takes "b/", and i=6
	 * ends the loop.
	 */
	private String[] splitCommaList(String pathString) {

		int i = 0;
		int len = 0;
		Vector v = new Vector(4);
		String str = null;

		while (i < pathString.length() - 1) {
			len = pathString.indexOf(',', i);
			str = pathString.substring(i, len);
			i = len + 1;
			v.addElement(str);
		}
		String[] path = new String[v.size()];
		v.copyInto(path);
		return path;
	}

	private void setCurrentDestination(Destination currentDestination) {
		_currentDestination = currentDestination;
	}

	public void selectDestination(String selectedDestination) {

		setCurrentDestination(getDestination(selectedDestination));
	}

	public Destination getCurrentDestination() {
		return _currentDestination;
	}

	/**
	 * Gets the comparator to be used, based on the users selection in settings
	 * 
	 * @return - the comparator to use
	 */
	private Comparator getComparator() {

		// Sync codes 500 to 504 select a comparator; any other value uses DateComparator, the same
		// as 503.
		if (getSyncCode() == 503) {
			return new DateComparator();
		} else if (getSyncCode() == 504) {
			return new NameComparator();
		} else if (getSyncCode() == 500) {
			return new MediaItemComparator();
		} else if (getSyncCode() == 501) {
			return new TypeComparator();
		} else if (getSyncCode() == 502) {
			return new ItemComparator();
		}

		return new DateComparator();
	}

	public boolean isRoamingForbidden() {
		return _destinationConfig.isRoamingForbidden();
	}

	public boolean isRoamingAllowedForConnections2() {

		_log.debug("isRoamingAllowedForConnections() isRoamingForbidden="
				+ isRoamingForbidden());

		_log
				.debug("isRoamingAllowedForConnections() getSettings()._networkMode="
						+ getSettings().networkMode);

		// True only when the configuration does not forbid roaming and the network mode setting is
		// 101.
		return !isRoamingForbidden()
				&& getSettings().networkMode == 101;
	}

	public void markDestinationDescriptionShown() {
		// Requires a current destination; the flag is persisted and save failures are ignored.
		_log.debug("setCurrentDestinationDescriptionShown() getCurrentDestination().getId()" +
						getCurrentDestination().getId());
		getCurrentDestination().setDescriptionShown(true);

		try {
			saveDestinationConfig();
		} catch (Exception ex) {
		}

	}

	public String getSmscCountry() {

		// A set country prefix overrides the system property: prefix "33" gives "+33" and "FR";
		// anything not starting with "+44" or "+33", including null, gives "UK".
		String smsc = System.getProperty("wireless.messaging.sms.smsc");

		if (ConnectionFactory.countryPrefix != null) {
			smsc = "+" + ConnectionFactory.countryPrefix;
		}

		if (smsc != null && smsc.startsWith("+44")) {
			return "UK";
		} else if (smsc != null && smsc.startsWith("+33")) {
			return "FR";
		}

		return "UK";

	}

	/**
	 * Registration is started with roaming forced on, and the event with code 0 fires immediately
	 * on the caller's thread while the request runs.
	 */
	public void startActivation2() {

		_log.debug("startActivation() isRomaingForbidden:"
				+ isRoamingForbidden());
		_log.debug("startActivation() #1");
		startRegistration(true);
			
		beginUpdate();
		fireEvent("registration", String.valueOf(0));

	}

}

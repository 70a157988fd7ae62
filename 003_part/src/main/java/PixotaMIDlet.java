import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class PixotaMIDlet extends MIDlet implements CommandListener, ModelListener, EventHandler {
    private Logger _log;

    // URL to check for updates.
    public static String updateUrl;
    public static String updateCheckUrl;
    // URL for album sync.
    public static String albumSyncUrl;
    public static String helpUrl;
    public static String photoAlbumUrl;
    public static String imagePhonePath;
    public static String imageMcStandardPath;
    public static String imageMcCustomPath;
    public static String source;

    public static boolean uiPriority = false;
    public static int maximumJpegWidth;
    public static int maximumJpegHeight;
    public static int imageOffsetY;

    public static int thumbWidth;
    public static int thumbHeight;
    public static int listItems;
    public static boolean supportsThumbnail = false;

    public static String localRegPort = ":5000";

    public static String billingRegNumber = "";
    public static String phoneManufacturer = "";

    public static String defaultManufacturer = "Sony-Ericsson"; // default manufacturer
    public static String manufacturerOverride = "";

    public static String mediaFolders;
    public static int thumbnailCreation = 10; // 10 = default, 11 = jpeg decoder, 12 = exif thumb, 13 = samsung, 14 = moto

    private String alertTitle;
    private String offlineTitle;
    private String subscriptionTitle;
    private String unsupportedText;
    public static String[] menuLabels;
    private int pendingIndex = -1;

    private final String copyright = "\u00A9 2004-2007 " + "Example Corp. " + getAppProperty("MIDlet-Name") + " powered by PixOTA (TM), Version " + getAppProperty("MIDlet-Version") + ".";

    private int currentScreenId;
    private AppController menuController;

    private Display display;
    private Form mediaForm;
    private AlbumListView mainMenu;
    private Form optionsForm;
    private Form loadingForm;
    private AlertScreen confirmAlert;
    private AlertForm alertForm;
    private AlertForm roamingAlert;
    private AlertForm roamingForbiddenAlert;
    private AlertForm provisionAlert;
    private AlertForm billingAlert;
    private AlertForm dataAlert;
    private AlertForm mmAlert;
    private AlertForm autoUploadAlert;
    private Displayable returnScreen;

    private Command continueCommand;
    private Command retryCommand;
    private Command backgroundCommand;
    private Command unregisterCommand;
    private Command helpCommand;
    private Command resetCommand;
    public final Command checkUpdateCommand = new Command("Check Update" , Command.SCREEN, 10);

    private ModelFacade model;
    private AppController currentController;

    private boolean firstTime = true;
    private int preselectedControllerIndex;
    private Displayable previousDisplayable;

    public PixotaMIDlet() {
        _log = Logger.getLogger("PixotaMIDlet");
        _log.setLevel(LogLevel.DEBUG);
        _log.debug("START DEBUG ---------------------------------------");
        Commands.init();
        updateUrl = getAppProperty("update_url");
        updateCheckUrl = getAppProperty("update_url_check");
        albumSyncUrl = getAppProperty("album_sync_url");
        helpUrl = getAppProperty("help_url");
        photoAlbumUrl = getAppProperty("photoalbum_url");
        imagePhonePath = getAppProperty("image_phone_path");
        imageMcStandardPath = getAppProperty("image_mc_standard_path");
        imageMcCustomPath = getAppProperty("image_mc_custom_path");
        source = getAppProperty("source");

        String intPriority = getAppProperty("UI_priority");
        if (intPriority.equals("true")) {
            uiPriority = true;
        }

        maximumJpegWidth = Integer.parseInt(getAppProperty("maximum_jpeg_width"));
        maximumJpegHeight = Integer.parseInt(getAppProperty("maximum_jpeg_height"));
        imageOffsetY = Integer.parseInt(getAppProperty("image_offsetY"));
        thumbWidth = Integer.parseInt(getAppProperty("thumb_width"));
        thumbHeight = Integer.parseInt(getAppProperty("thumb_height"));
        listItems = Integer.parseInt(getAppProperty("list_items"));

        String supportsThumb = getAppProperty("supports_thumbnail");
        if (supportsThumb.equals("true")) {
            supportsThumbnail = true;
        }

        localRegPort = getAppProperty("local_reg_port");
        if(!localRegPort.substring(0, 1).equals(":")) {
            localRegPort = ":" + localRegPort;
        }

        String thumbCreationStr = getAppProperty("thumbnail_creation");
        if (thumbCreationStr.equals("jpeg_decoder")) {
            thumbnailCreation = 11;
        }
        else if(thumbCreationStr.equals("exif_thumb")) {
            thumbnailCreation = 12;
        } else if(thumbCreationStr.equals("samsung")) {
            thumbnailCreation = 13;
        } else if(thumbCreationStr.equals("moto")) {
            thumbnailCreation = 14;
        }

        Object o  = null;
        billingRegNumber = getAppProperty("billing_reg_number");
        if (billingRegNumber == null) {
            billingRegNumber = "";
        }

        phoneManufacturer = getAppProperty("phone_manufacturer");
        if (phoneManufacturer == null) {
            phoneManufacturer = "";
        }

        mediaFolders = getAppProperty("media_folders");
    }

    public void startApp() throws MIDletStateChangeException {
        Layout.display = Display.getDisplay(this);
        try {
            initialize();
        } catch(Exception e) {
            _log.error("startApp(), Exception on startup: " + e);
        }
    }

    private synchronized boolean initialize() {
        if (firstTime) {
            _log.debug("firstTimeInit() FIRST TIME");
            firstTime = false;

            if (display == null) {
                    display = Display.getDisplay(this);
            }
            _log.debug("firstTimeInit() _display=" + display);
            if (model == null) {
                    model = ModelFacade.getInstance();
                    model.addListener((ModelListener) this);
            }
            _log.debug("firstTimeInit() _model=" + model);

            initLabels2();

            // Placeholder form shown while the application starts up.
            _log.debug("firstTimeInit() initLabels done");
            Form dummyForm = new Form(null, Layout.mainStyle);
            display.setCurrent(dummyForm);

            preselectedControllerIndex = -1;

            if (menuController == null) {
                menuController = new MenuController(this, model);
            }

            _log.debug("startApp() _menuController=" + menuController);
            _log.debug("startApp() _preselectedControllerIndex=" + preselectedControllerIndex);

            // Show info screen if
            // one of the security permissions not granted.
            if(!(checkPermission("javax.microedition.io.Connector.file.read") == 1 &&
                    checkPermission("javax.microedition.io.Connector.file.write") == 1 &&
                    checkPermission("javax.microedition.io.Connector.http") == 1 &&
                    checkPermission("javax.microedition.pim.ContactList.read") == 1 &&
                    checkPermission("javax.microedition.pim.ContactList.write") == 1
                )) {
                showInfoAlert();
                return false;
            }

            if (runStartupTasks()) {
                return false;
            }
        }
        return true;
    }

    private boolean runStartupTasks() {
        Task [] startupTasks = {
            new StartupTask(this, model)
        };
        if (startupTasks.length > 0) {
            new TermsAndConditionsFlow(this, startupTasks);
            return true;
        }
        return false;
    }

    public void pauseApp() {
        _log.debug("pauseApp() called *****");

        if(currentController == null) {
            return;
        }

        currentController.pause();
    }

    public void destroyApp(boolean unconditional) {
        _log.debug("destroyApp() DESTROYED.");
	    notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        // app specific commands
        if(c == Commands.ABOUT) {
            setScreen(createScreen(11));
        } else if(c == Commands.HELP) {
            setScreen(createScreen(12));
        } else if(c == Commands.INFO) {
            setScreen(createScreen(14));
        } else if(c == Commands.SETTINGS) {
            showSettings();
        } else if(c == helpCommand) {
            try {
                String url = "http://empty.com";

                url = "http://portal.example/r/photoalbum/?p=Help&amp;t=Main";
                if (platformRequest(url)) {
                    shutdown();
                }
            }	catch (ConnectionNotFoundException ex) {
                _log.error("commandAction(), ConnectionNotFoundException: " + ex);
                showOfflineAlert();
            }
        }

        if(d == this.mainMenu) {
            if(c == Commands.SELECT || c == AlbumListView.SELECT_COMMAND) {
                showDisplayable(mainMenu.getSelectedScreen());
            }else if (c == checkUpdateCommand) {
				try {
					String url = "http://updates.example/client/extras_java/PhotoGallery_SE-K800i_V1.42.jad";
					platformRequest(url);
					shutdown();
                }	catch (ConnectionNotFoundException ex) {
                _log.error("commandAction(), ConnectionNotFoundException: " + ex);
                showOfflineAlert();
				}
			}

        } else if(d == loadingForm) {
            //loadingForm commands
            if(c == Commands.CANCEL) {
                notifyDestroyed();
            }
        } else if(d == this.mediaForm) {
            //mediaForm commands.
            model.storeFlags("", false, false);
            if(c == continueCommand) {
                returnToMenu();
            } else if(c == Commands.EXIT) {
                shutdown();
            }
        } else if(d == this.optionsForm) {
            //the optionsForm can be the about, help, info or settings screen.
            if(c == Commands.BACK) {
                if(currentScreenId == 11 || currentScreenId == 12 || currentScreenId == 14) {
                    returnToMenu();
                }
            } else if(c == Commands.NO) {
                returnToMenu();
            } else if(c == Commands.YES) {
                shutdown();
            } else if(c == backgroundCommand) {
                _log.debug("commandAction() set app to background.");
                new Thread() {
                    public void run() {
                        returnToMenu();
                        // wait until the media gallery is shown
                        while(display.getCurrent() != ((PhotoalbumController)currentController).getMediaGallery()) {
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                _log.error("Waiting for media gallery to change; Exception: " + e);
                            }
                        }
                        clearScreen();
                    }
                }.start();
            } else if(c == unregisterCommand) {
                model.clearPendingEvents();
                model.clearMediaStatus2(false);
                shutdown();
            }
        } else if(d == this.confirmAlert) {
            if(c == Commands.EXIT) {
                shutdown();
            } else if(c == retryCommand) {
                setScreen(returnScreen);
                model.resumeSync();
            } else if(c == continueCommand) {
                new Thread() {
                    public void run() {
                        showLoadingForm();
                        while(display.getCurrent() != loadingForm) {
                            synchronized(this) {
                                try {
                                    wait(200);
                                } catch (InterruptedException ex) {
                                }
                            }
                        }
                        getMidlet().returnToMenu();
                    }
                }.start();
            }
        } else if(d == alertForm) {
            if(c == Commands.EXIT) {
                if ( alertForm.getTitle().equals(alertTitle) ) {
                    _log.debug("commandAction() #1");
                    notifyDestroyed();
                } else if ( alertForm.getTitle().equals(Strings.get(16)) ) {
                    _log.debug("commandAction() #2");
                    model.storeFlags("", false, false);
                    notifyDestroyed();
                } else {
                    _log.debug("commandAction() #3");
                    shutdown();
                }
            } else if(c == retryCommand) {
                setScreen(returnScreen);
                model.resumeSync();
            } else if(c == Commands.OK) {
                model.storeFlags("", false, false);
                if(runStartupTasks()) {
                    return;
                }
                returnToMenu();
            } else if (c == resetCommand) {
                model.clearPendingEvents();
                model.clearMediaStatus2(false);
                model.resumeSync();
                currentController = null;
                returnToMenu();
            } else if (c == Commands.BACK) {
				Displayable previous = getPreviousDisplayable2();
				if (previous != null)
					setScreen(previous);
				else {
					returnToMenu();
                }
            }
        } else if(d == this.roamingAlert) {
            if(c == Commands.YES) {
                model.flushSync();
                model.pauseSync();
            } else if(c == Commands.NO) {
                model.resetSync();
            }
            if (mediaGalleryOpen) {
                clearScreen();
            } else {
                setScreen(getPreviousDisplayable2());
            }
        } else if(d == this.roamingForbiddenAlert) {
            if(c == Commands.OK) {
                setScreen(getPreviousDisplayable2());
            }
        } else if(d == this.provisionAlert) {
            _log.debug("commandAction() _fProvisionAlert, c = " + c);
            model.pauseSync();
            currentController.setState(0);
        } else if(d == this.getBillingAlert()) {
            if(c == Commands.CLOSE) {
                setScreen( getPreviousDisplayable2() );
            }
        } else if(d == this.dataAlert || d == this.mmAlert) {
            if(c == Commands.OK) {
                setScreen( getPreviousDisplayable2() );
            }
        } else if(d == this.autoUploadAlert) {
            _log.debug("commandAction() _fAutoUploadAlert " + autoUploadAlert);
            if(c == Commands.CLOSE) {
                setScreen( null );
            }

        }
    }

    public void onModelEvent(BaseFacade bm, String type, Object data) {
        // EVENTS: provider_registered, alert, connection_failure,
        // subscription_failure, denied_data_alert, denied_mm_alert,
        // denied_sms, roaming, registration, billing,
        // connection_no_network, connection_resume

        if(type.equals("provider_registered")) {
            String regNum = (String) data;
            _log.debug("update() confirmedMSISDN=" + regNum);
            model.storeFlags(regNum, model.isSyncEnabled(), true);
            setScreen(new AlertScreen("Confirmation", "You are now registered by your service provider and can access all services.", null, AlertType.CONFIRMATION, Layout.alertStyle));
        } else {
            if(type.equals("alert")) {
                String alert = (String) data;
                setScreen(new AlertScreen(Strings.get(16), alert, null, AlertType.ERROR, Layout.alertStyle));
            } else if(type.equals("connection_failure")) {
                _log.debug("update() ModelFacade.ID_CONNECTION_FAILURE");
                alertForm = new AlertForm(Strings.get(16), Layout.formStyle);
                alertForm.setText(Strings.get(23));
                alertForm.addCommand( retryCommand );
                alertForm.addCommand( Commands.EXIT );
                alertForm.setCommandListener( this );

                returnScreen = display.getCurrent();
                setScreen(alertForm);
            } else if(type.equals("subscription_failure")) {
                _log.debug("update() ModelFacade.ID_SUBSCRIPTION_FAILURE");
                alertForm = new AlertForm(subscriptionTitle, Layout.formStyle);
                alertForm.setText(Strings.get(183));
                alertForm.addCommand( Commands.EXIT );
                alertForm.setCommandListener(this);

                returnScreen = display.getCurrent();
                setScreen(alertForm);
            } else if(type.equals("denied_data_alert")) {
                alertForm = new AlertForm(alertTitle, Layout.formStyle);
                alertForm.setText((String) data);
                alertForm.addCommand( Commands.EXIT );
                alertForm.setCommandListener(this);
                setScreen(alertForm);
            } else if(type.equals("denied_mm_alert")) {
                alertForm = new AlertForm(alertTitle, Layout.formStyle);
                alertForm.setText((String)data);
                alertForm.addCommand( Commands.EXIT );
                alertForm.setCommandListener(this);
                setScreen(alertForm);
            } else if (type.equals("denied_sms")) {
                alertForm = new AlertForm(Strings.get(16), Layout.formStyle);
                alertForm.setText("Application was not able to send a SMS. Please exit and change your settings to allow sending a SMS or try again later if connection signal is low.");
                alertForm.addCommand( Commands.EXIT );
                alertForm.setCommandListener(this);
                setScreen(alertForm);
            } else if(type.equals("roaming")) {
                _log.debug("update() EVENT_ROAMING, _model.isRoamingForbidden()=" + model.isRoamingForbidden());
                if(model.isRoamingForbidden()) {
                    showDisplayable(getRoamingForbiddenAlert());
                } else {
                    showDisplayable(getRoamingAlert());
                }
            } else if(type.equals("registration")) {
                _log.debug("update() ");
                if(((String)data).equals(String.valueOf(2))) {
                    provisionAlert = createAlert(this, Strings.get(66), Commands.CANCEL);
                    setScreen(provisionAlert);
                } else if(((String)data).equals(String.valueOf(5))) {
                    _log.debug("update() REGISTRATION_COMPLETE");
                    if (currentController instanceof PhotoalbumController && model.getCurrentDestination().getAuthType() * 10 != 10) {
                        // re-authenticate the current photo album destination
                        ((PhotoalbumController)currentController).authenticateDestination();
                    } else {
                        model.pauseSync();
                    }
                }
            } else if(type.equals("billing")) {
                if(((String)data).equals(String.valueOf(70))) {
                    showDisplayable(getBillingAlert());
                }
            } else if(type.equals("connection_no_network")) {
                _log.debug("update() EVENT_NO_NETWORK");
                showDisplayable(buildDataAlert());
            } else if(type.equals("connection_resume")) {
                _log.debug("update() EVENT_CONNECTION_RESUME");
                showDisplayable(buildMmAlert());
            }
        }
    }

    public void onEvent(Object obj, int i, Object params) {
        if(obj instanceof TermsAndConditionsFlow) {
            if(i == 1) {
                _log.debug("onEvent() END_CONTROLLER");
                returnToMenu();
            }
        } else if(obj instanceof AlertForm) {
            if(i == 1) {
                _log.debug("onEvent() EVENT_SHOW_NOTIFY, getPreviousDisplayable()=" + getPreviousDisplayable2());
                ((AlertForm)obj).setEventHandler((EventHandler) null);
                returnToMenu();
            }
        }
    }

    public void returnToMenu() {

        if(preselectedControllerIndex != -1) {
            setCurrentControllerIndex(preselectedControllerIndex);
        } else if(menuController != null) {
            menuController.start();
        } else {
            setScreen(buildMainMenu());
        }
    }

    public void setCurrentController2(AppController controller) {
        clearState();

        currentController = controller;
        currentController.start();
    }

    public void setCurrentControllerIndex(int controllerIndex) {
        _log.debug("setCurrentController() controllerIndex=" + controllerIndex);
        if(controllerIndex == -1) {
            returnToMenu();
        }
    }

    public void showSettings() {
        setScreen(createScreen(13));
    }

    public void shutdown() {
        new Thread() {
            public void run() {
                showWaitingForm2(null, Strings.get(94));

                try {
                    if(model != null) {
                        model.startSync();
                        model.storeMediaDetails2();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                destroyApp(false);

            }
        }.start();
    }


    public static boolean mediaGalleryOpen = false;
    public void clearScreen() {
        display.setCurrent(null);
    }

    private boolean stopped = false;

    public PixotaMIDlet getMidlet() {
        return this;
    }

    private EventHandler screenListener;
    public void addListener(EventHandler listener) {
        screenListener = listener;
    }

    public void showCameraDenied() {
        alertForm = new AlertForm(Strings.get(191), Layout.formStyle);
        alertForm.setText("Permission required to access camera. Please exit and change your settings to allow accessing the camera.");
        alertForm.addCommand( Commands.EXIT );
        alertForm.setCommandListener(this);
        setScreen(alertForm);
    }

    public Form showWaitingForm2(String title, String label) {
        Form waitingForm = new Form(null, Layout.messageStyle);
        TextItem text = new TextItem(null, label, Item.PLAIN, Layout.messageTextStyle);
        // indefinite, continuously running gauge
        Gauge gauge = new Gauge(null, false, -1, 2, Layout.gaugeStyle);

        waitingForm.append(text);
        waitingForm.append(gauge);

        setScreen(waitingForm);

        // Wait until the waiting form is actually shown.
        while(display.getCurrent() != waitingForm) {
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                _log.error("showWaitingForm() Exception: " + e);
            }
        }

        return waitingForm;
    }

    public void showDisplayable( Displayable d ) {
        Displayable current = display.getCurrent();
        if( current instanceof AlertForm ) {
            _log.debug("showAlertDisplayable() ALERTFORM DISPLAYED, DO NOT SAVE AS PREVIOUS.");
        } else {
            previousDisplayable = current;
        }

        setScreen( d );

    }

    public Displayable getPreviousDisplayable2() {
        _log.debug("getPreviousDisplayable() _previousDisplayable=" + previousDisplayable);
        return previousDisplayable;
    }

    public void showConfirmation(String title, String text, Displayable next) {
        AlertScreen confirmAlert = new AlertScreen(title, text, null, AlertType.CONFIRMATION, Layout.infoStyle);
        AlertScreen.show(display, confirmAlert, next);
    }

    private void initLabels2() {
        _log.debug("initLabels()");

        continueCommand = new Command(Strings.get(228), Command.OK, 1);
        retryCommand = new Command(Strings.get(96), Command.OK, 1);
        backgroundCommand = new Command(Strings.get(142), Command.OK, 1);
        unregisterCommand = new Command(Strings.get(128), Command.CANCEL, 1);

        helpCommand = new Command(Strings.get(220), Command.OK, 1);

        resetCommand = new Command(Strings.get(115), Command.OK, 1);
        alertTitle = Strings.get(191);
        offlineTitle = Strings.get(166);

        subscriptionTitle = Strings.get(185);
        unsupportedText = Strings.get(238);
        menuLabels = new String[] {
            Strings.get(45),
            Strings.get(63),
            Strings.get(28),
            Strings.get(214)
        };

        _log.debug("initLabels END");
    }

    private void clearState() {
        mediaForm = null;
        mainMenu = null;
        optionsForm = null;
        loadingForm = null;
        alertForm = null;

        if(currentController != null) {
            currentController.stop();
            currentController = null;
        }
    }

    // Screen builders; some are cached.

    private AlbumListView buildMainMenu() {
        if(mainMenu == null) {
            mainMenu = new AlbumListView(Strings.get(232), Choice.IMPLICIT, Layout.mainStyle);
            mainMenu.removeCommand(AlbumListView.SELECT_COMMAND);
            mainMenu.addCommand (Commands.SELECT);
            mainMenu.setSelectCommand(Commands.SELECT);
            mainMenu.addCommand(Commands.ABOUT);
            mainMenu.addCommand(Commands.HELP);
			mainMenu.addCommand(Commands.INFO);


            mainMenu.addCommand(Commands.SETTINGS);
            mainMenu.setCommandListener(this);
        }
        return mainMenu;
    }

    public Form createScreen(int menuItemType) {
        this.currentScreenId = menuItemType;

        if(menuItemType == 11) { //about
            optionsForm = new Form("", Layout.infoStyle);
            optionsForm.setTitle(Strings.get(59));
            optionsForm.addCommand(Commands.BACK);
            optionsForm.append(new TextItem("", copyright));
        } else if (menuItemType == 12) { // help
            optionsForm = new Form("", Layout.formStyle);
            optionsForm.setTitle(Strings.get(12));
            optionsForm.addCommand(Commands.BACK);
            optionsForm.append(new TextItem("", Strings.get(150)));
        }
        else if(menuItemType == 14) { // info
            optionsForm = new Form("", Layout.formStyle);
            optionsForm.setTitle(Strings.get(69));
            optionsForm.addCommand(Commands.BACK);
            optionsForm.append(new TextItem("", unsupportedText));
        }
        else if(menuItemType == 13) {		//settings
            optionsForm = new Form("", Layout.infoStyle);

            optionsForm.addCommand(Commands.YES);
            optionsForm.addCommand(Commands.NO);

            // text depends on the sync state
            if(model.getSyncManager().isEnabled()) {
                optionsForm.append(new TextItem("", Strings.get(40)), Layout.infoTextStyle);
            } else {
                optionsForm.append(new TextItem("", Strings.get(51)), Layout.infoTextStyle);
            }
        }

        optionsForm.setCommandListener(this);

        return optionsForm;
    }

    private AlertForm getRoamingForbiddenAlert() {
        if(roamingForbiddenAlert == null) {
            roamingForbiddenAlert = new AlertForm(null, Layout.infoStyle);
            roamingForbiddenAlert.setCommandListener(this);
            roamingForbiddenAlert.append(new TextItem(null, Strings.get(61), 0, null), Layout.infoTextStyle);
            roamingForbiddenAlert.addCommand( Commands.OK );
        }
        return roamingForbiddenAlert;
    }

    public AlertForm getRoamingAlert() {
        if(roamingAlert == null) {
            roamingAlert = new AlertForm(null, Layout.infoStyle);
            roamingAlert.setCommandListener(this);
            roamingAlert.append(new TextItem(null, Strings.get(53), 0, null), Layout.infoTextStyle);
            roamingAlert.addCommand( Commands.YES );
            roamingAlert.addCommand( Commands.NO );
        }
        return roamingAlert;
    }


    private void showLoadingForm() {
        String labelText = "Loading Photography\npowered by PixOTA (TM)";

        if(loadingForm == null) {
            String itemText = labelText;
            // indefinite, continuously running gauge
            Gauge gauge = new Gauge(itemText, false, -1, 2);
            loadingForm = new Form(Strings.get(43), Layout.formStyle);
            loadingForm.append(new Spacer(10, loadingForm.getHeight() /2 - 20));
            loadingForm.append(gauge);
            loadingForm.setCommandListener(this);
        } else {
            String itemText = labelText;
            loadingForm.set(1, new Gauge(itemText, false, -1, 2));
        }

        setScreen(loadingForm);
    }

    private AlertForm buildDataAlert() {
        dataAlert = new AlertForm(null, Layout.messageStyle);
        dataAlert.setCommandListener(this);
        dataAlert.append(new TextItem(null, Strings.get(6), Item.PLAIN, null), Layout.messageTextStyle);
        dataAlert.addCommand(Commands.OK);

        return dataAlert;
    }

    private AlertForm buildMmAlert() {
        mmAlert = new AlertForm(null, Layout.messageStyle);
        mmAlert.setCommandListener(this);
        mmAlert.append(new TextItem(null, Strings.get(213), Item.PLAIN, null), Layout.messageTextStyle);
        mmAlert.addCommand(Commands.OK);

        return mmAlert;
    }

    private void showInfoAlert() {
        alertForm = new AlertForm(alertTitle, Layout.permissionStyle);
        String textItem1 = Strings.get(135);
        String appName = getAppProperty("MIDlet-Name");
        String textItem21 = Strings.get(3, appName);
        String text = textItem1 + textItem21;
        TextItem infoItem = new TextItem(null, text, Item.PLAIN );
        alertForm.append(infoItem, Layout.permissionTextStyle);
        alertForm.addCommand( Commands.EXIT );
        alertForm.setCommandListener(this);
        showDisplayable(alertForm);
    }

    public void showOfflineAlert() {

        alertForm = new AlertForm(offlineTitle, Layout.messageStyle);
        alertForm.setText(Strings.get(91), Layout.offlineTextStyle);
        alertForm.addCommand( Commands.BACK );
        alertForm.setCommandListener(this);
        setScreen(alertForm);
    }


    public void setScreen( Displayable d ) {

        if(display.getCurrent() != null) {
            display.setCurrent(d);
        }
    }

    public AlertForm createAlert(
            CommandListener commandListener,
            String text,
            Command command) {
        AlertForm alertForm = new AlertForm(null, Layout.messageStyle);
        alertForm.setCommandListener(commandListener);
        alertForm.addCommand(command);
        alertForm.append(new TextItem(null, text, Item.PLAIN, null), Layout.messageTextStyle);
        return alertForm;
    }

    public AlertForm getBillingAlert() {
        if(billingAlert == null) {
            billingAlert = new AlertForm(null, Layout.infoStyle);
            billingAlert.setCommandListener(this);
            billingAlert.append(new TextItem(null, Strings.get(18), Item.PLAIN, null), Layout.infoTextStyle);
            billingAlert.addCommand(Commands.CLOSE);
        }
        return billingAlert;
    }
}

/*
 * Runs the boot sequence. start2 runs on a background thread started by run: it registers
 * UiManager as a listener, then either warns that no catalog is stored yet or goes straight to
 * prepareSession. prepareSession checks the storage pool, pushes UiManager onto the screen stack,
 * caches the default skin and registers the temp-data, discovery and server-request services; if
 * the server answers, it ends in finishLoading, which shows the storage screen. Each dialog shown
 * along the way pauses the sequence, and handleKey reads the user's answer and resumes it on a new
 * thread, choosing the next step from what AppRegistry already holds. catalogLoading, updateUrl
 * and exitOnUpdate carry the state of a first catalog load between those steps.
 */
package app.de;

import com.lorvotro.de.Main;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Boot screen shown while the application data is loading.
 * This screen is responsible for:
 * -Checking the Avaliability of the Cache Pool for mass storage (show error message if no pool detected)
 * -Checking the Catalog existance. If not detected, the user is informed before the catalog loading starts
 * -As long as the catalog is loading (1) The loading progress is visualized
 * 						(2) If the user choise to exit the loading process, the loading will be interrupted
 * -If the catalog is loaded successully, the storage screen will apear
 */

public final class AppMain extends BaseScreen implements Runnable
{
	/**
	 * Progress display handed to the CatalogLoader so that skin caching can report its steps.
	 */
	private ProgressForm	 catalogView;		 
	private ParserListener catalogHolder;
	/**
	 * Set on the key-handling thread and read by the caching loop on another thread, hence
	 * volatile; once it is true the loop takes no further resources.
	 */
	private volatile boolean stopRequested = false;
	/**
	 * True while a first catalog load is in progress; checkServerUpdate asks the server for a
	 * catalog message only when it is set, and handleKey follows updateUrl only while it is set.
	 */
	private boolean catalogLoading;
	private String updateUrl;
    private boolean exitOnUpdate;

	public AppMain()
	{
		LayoutApplier panel;
		name = "BOOT";
		layoutManager = panel = new LayoutApplier();
		ProgressForm lbl;
		add(lbl= new ProgressForm(panel,""));
		catalogView = lbl;
		// The second number matches the key code that handleKey's default branch treats as exit.
		add(new CommandButton("bExit", 2104,104,this));
		catalogLoading = false;
		updateUrl = null;
		exitOnUpdate = false;
	}

	public final void onResourcesLoaded(ThemeChild panel)
	{
		((LayoutApplier) layoutManager).setProperties(panel);
	}

	/**
	 * When the stored-catalog flag is not exactly the string TRUE (absent or any other value), the
	 * session is not prepared here: the warning dialog is shown, and once the user confirms,
	 * handleKey starts prepareSession because AppRegistry is still empty at that point.
	 */
	public final void start2()
	{
		AbstractDataStorage.addListener(UiManager.getInstance());
		AppResources appRes;
		appRes = AppResources.getInstance();
		appRes.addListener(UiManager.getInstance());

		Hashtable mapOfValues;
		mapOfValues = Prefs.getInstance().settings.values;

		String flag;
		Object obj;
		obj = mapOfValues.get("-isCatalogStored-");		// check the catalog existance
		if (obj == null || !obj.equals("TRUE"))
		{
			catalogLoading = true;	// no catalog detected in the device
			appRes = AppResources.getInstance();
			flag = (String) appRes.getString((Object) "first_catalog_loading");
			showDialog(flag,"ConfirmOkDialog");		// show error/warning message
		}else{
			prepareSession();
		}
	}

	/**
	 * If the pool is not ready, an ExitDialog is shown and nothing is loaded; dismissing it exits
	 * the application. The steps below must run in this order because checkServerUpdate gives the
	 * server request the CatalogLoader that loadCatalogData stores in catalogHolder.
	 */
	private void prepareSession()
	{
		AppResources appRes;
		appRes = AppResources.getInstance();
		if(!appRes.isPoolReady())			
		{
			String text = (String) appRes.getString((Object) "error_no_pool");
			showDialog(text,"ExitDialog");
			return;
		}
		
		UiManager uiMan = UiManager.getInstance();
		ScreenStackManager.getInstance().push(uiMan);
		loadCatalogData();					// cache the default skin resources
		loadTempData();						// load data from the last session
		loadDiscovery();					// load data for discovery service
		checkServerUpdate();				// check it there is an incoming update form server
	}

	private void loadTempData()
	{
		PreviewPlayer tmp = new PreviewPlayer
		(
			ScreenStackManager.getInstance(),
			AppResources.getInstance(),
			Prefs.getInstance().get((Object) "TempDataStorage")
		);
		tmp.addListener(UiManager.getInstance());
		AppRegistry.getInstance().register(tmp);
	}

	private void loadDiscovery() {
		DiscoveryEngine discovery = new DiscoveryEngine(null,
				AppResources.getInstance(), null);
		discovery.addListener(UiManager.getInstance());
		AppRegistry.getInstance().register(discovery);
	}

	/**
	 * Copies every entry of the default skin into the main screen: Image values go through
	 * putImage, and any other value is stored as its toString text.
	 */
	private void loadCatalogData()
	{
		AppResources appRes = AppResources.getInstance();

		CachingLoader catView;
		catView = UiManager.getInstance().mainScreen;
		catView.clear();
		Hashtable mapOfValues;
		mapOfValues = Prefs.getInstance().settings.values;

		int phase1 = 0;
		if (!"TRUE".equals(mapOfValues.get("-isCatalogStored-")))
		{
			phase1 = 5;		// extra progress steps when no catalog is stored yet
		}
		Hashtable resources;
		resources = appRes.loadDefaultSkin();
		// The progress total is the number of images not yet cached plus the extra steps; for
		// example, 12 uncached images with no stored catalog give 17.
		int maxItems = catView.countUncachedImages(resources);
		CatalogLoader ir = new CatalogLoader(catalogView, maxItems + phase1);
		catView.imageSource = ir;
		catalogHolder = ir;
		Enumeration keys = resources.keys();

		// Stops early when a stop has been requested, and entries not yet copied are left out.
		while(keys.hasMoreElements() && !stopRequested)
		{
			String key = (String) keys.nextElement();
			Object value;
			value = resources.get(key);
			if (value instanceof Image) {
				catView.putImage(key, (Image)value);
			}else
			{
				catView.setValue(key, value.toString());
			}
		}
		// The loader stays attached to the main screen only for the duration of this loop.
		catView.imageSource = null;
	}

	/**
	 * With catalogLoading set and the fetched catalog containing messageCat, the update URL and
	 * the exit flag (true only for "yes") are kept and a ConfirmDialog asks the user, so the rest
	 * of the load waits for handleKey. Otherwise the request is refreshed and registered, and its
	 * ready flag decides between showing the no-server message and finishing.
	 */
	private void checkServerUpdate()
	{
		ScreenStackManager scmgr = ScreenStackManager.getInstance();
		AppResources appRes = AppResources.getInstance();
		ServerRequest serverRequest;
		serverRequest = new ServerRequest(scmgr, appRes, null);
		serverRequest.addListener(UiManager.getInstance());
		serverRequest.listener = this.catalogHolder;
		Hashtable mapOfValues;
		String store = null;
		
		// Because of the short-circuit &&, fetchCatalog is called only when catalogLoading is
		// true.
		if(catalogLoading && (store = (String)(mapOfValues = serverRequest.fetchCatalog()).get("messageCat"))!= null){
			this.updateUrl = (String)mapOfValues.get("catUpdateURL");
			this.exitOnUpdate = "yes".equals((String)mapOfValues.get("exit"));
			this.showDialog(store,"ConfirmDialog");
		} else{
			// Clearing the update state here means a later ConfirmDialog answer no longer follows
			// an old URL.
			this.catalogLoading = false;
			this.updateUrl = null;
			this.exitOnUpdate = false;
			serverRequest.refresh(false);
			serverRequest.listener = null;
			AppRegistry.getInstance().register(serverRequest);
			boolean ok;
			ok = serverRequest.ready;
	
			if (!ok) {
				String message;
				appRes = AppResources.getInstance();
				message = (String) appRes
						.getString((Object) "error_no_server");
				showDialog((String) message,"ConfirmOkDialog");
	
			} else {
				// updateRequired is set when the stored updateDate, read as epoch milliseconds,
				// lies before the current time (for example, stored 1000 against a current time of
				// 5000); a missing key leaves it unset.
				mapOfValues = Prefs.getInstance().settings.values;
				if (mapOfValues.containsKey("updateDate")
						&& (store = (String) mapOfValues
								.get("updateDate")) != null) {
					long lastUpdate;
					long currentUpdate;
					lastUpdate = Long.parseLong(store);
					currentUpdate = System.currentTimeMillis();
	
					if (currentUpdate > lastUpdate) {
						serverRequest.updateRequired = true;
					}
				}
				finishLoading();
			}
		}
	}

	private void finishLoading()
	{
		AppResources storage;
		storage = AppResources.getInstance();
		storage.reset();
		UiManager.getInstance().showStorage();
	}

	/**
	 * These static entry points let the anonymous Runnable in handleKey call the private steps on
	 * a given instance.
	 */
	public static final void runPrepareSession(AppMain storage) {
		storage.prepareSession();
	}


	public static final void runCheckServerUpdate(AppMain storage) {
		storage.checkServerUpdate();
	}


	public static final void runFinishLoading(AppMain storage) {
		storage.finishLoading();
	}

	/**
	 * Acts only when the target's alignment is 0 and a dialog is open, and the target's width
	 * selects the handling. Keys 1000109 and 1000110 scroll the dialog text up or down by one font
	 * line.
	 */
	public final void handleKey(Layoutable focusTarget, int keyCode)
	{
		AppResources appRes;
		if ((focusTarget.getAlignment() == 0) && (this.dialog != null)) {
			switch (focusTarget.getWidth()) {
			default: {
				if (keyCode == 104) {
					// Tells the caching loop to stop before the application exits.
					this.stopRequested = true;
					Main.exitApp();
				}
				break;
			}
			case 200104:
				if (keyCode == 1000109) {
					this.dialog.scrollPane
							.scrollBy(
									0,
									-this.dialog.scrollPane
											.getFont().getHeight());
				} else if (keyCode == 1000110) {
					this.dialog.scrollPane.scrollBy(0,
							this.dialog.scrollPane
								.getFont().getHeight());
				}
				
				if(this.dialog.dialogType.equals("ConfirmDialog"))
				{
					// In a ConfirmDialog, key 1000106 opens the update URL during a first catalog
					// load; any other key closes the dialog, clears catalogLoading and continues
					// with a normal server check.
					if(keyCode == 1000106)
					{
						if(this.catalogLoading && this.updateUrl != null)
						{							
							AppRegistry.openUrl(this.updateUrl, Main.getInstance());
							this.dialog.hide();
							this.dialog = null;
							if(this.exitOnUpdate)
							{
								Main.exitApp();
								return;
							}
						}						
					}else
					{
						this.closeDialog();
						this.catalogLoading = false;
						this.checkServerUpdate();
						return;
					}
				}else
				if (keyCode == 1000104)
				{

					if(this.catalogLoading && this.updateUrl != null)
					{							
						System.out.println("GOTOOOOOOOOOOOOOOOOO=");
						AppRegistry.openUrl(this.updateUrl, Main.getInstance());
						this.dialog.hide();
						this.dialog = null;
						if(this.exitOnUpdate)
						{
							Main.exitApp();
							return;
						}
					}else{
	
						appRes = AppResources.getInstance();
						String txt = this.dialog.message;
	
						// An ExitDialog, or any dialog showing one of the listed error texts, ends
						// the application; any other dialog is hidden and the load resumes.
						if (this.dialog == null
								|| this.dialog.dialogType.equals("ExitDialog")
								|| txt.equals(appRes.getString(((Object) "error_global")))
								|| txt.equals(appRes
										.getString(((Object) "error_no_network")))
								|| txt.equals(appRes
										.getString(((Object) "error_no_server")))
								|| txt.equals(appRes
										.getString(((Object) "error_no_pool")))) {
							Main.exitApp();
	
						} else {
							this.dialog.hide();
							dialog = null;
							final AppMain app = this;
							// Resumes on a new thread so that the key handler returns at once. An
							// empty registry means the session was never prepared, a registered
							// STORAGE entry means only finishing is left, and anything else
							// repeats the server check.
							new Thread(new Runnable() {
								public final void run() {
	
									if (AppRegistry.getInstance().list().size() > 0) {
										if (AppRegistry.getInstance().get("STORAGE") != null)
											AppMain.runFinishLoading(app);
										else
											AppMain.runCheckServerUpdate(app);
									} else
										AppMain.runPrepareSession(app);
	
								}
							}).start();
	
						}
					}
				}
			}
		}

	}

	/**
	 * start2 runs on its own thread, so the caller of run is not held up by loading.
	 */
	public final void run()
	{
		final AppMain app = this;
		new Thread(new Runnable() {
			public final void run() {
				app.start2();
			}
		}).start();
	}

	public final void refresh()
	{
	}
}

/*
 * Singleton that creates screens by name and installs them in AppState's canvas through a
 * BorderLayout, keeping a stack of earlier screen names for goBack. show maps a name to a new
 * screen, and showScreen hides the visible screen, resets AppState, adds the new one and updates
 * the history, with special rules for SEARCH, BILLING and PSEDO_RESULTS. The constructor binds the
 * display to AppState's canvas, so getInstance needs Main to exist. Errors from storages reach it
 * through showError, which opens a dialog on the current screen.
 */
package app.de;

import com.lorvotro.de.Main;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * UiManager contains main UI logic, responsible for:
 * <ul>
 *  <li>showing and hiding screens;</li>
 *  <li>maintaining current active screen;</li>
 *  <li>keeping the history of visited screens.</li>
 * </ul>
 */
public final class UiManager {

	/**
	 * Created lazily; reset drops it.
	 */
	private static UiManager instance = null;
	/** Available bootstrap component. */
	public CachingLoader mainScreen;

	private AppResources appResources;

	/**
	 * Names of screens to return to, with the most recent on top.
	 */
	private Stack screenStack;

	/** Represents current screen. */
	private BaseScreen currentScreen;

	/**
	 * Sets up the display. Names of visited screens are pushed in a stack,
	 * which implements the "Back" key.
	 */
	private UiManager() {
		appResources = AppResources.getInstance();
		Display display = Display.getDisplay(Main.getInstance());
		AppState appState = AppState.getInstance();
		appState.display = display;
		appState.layoutManager = new BorderLayout();
		// AppState's canvas becomes the displayed item, and screens are swapped inside it.
		display.setCurrent(appState.canvas);
		screenStack = new Stack();
	}

	/**
	 * Returns <code>UiManager</code> instance.
	 * 
	 * @return instance
	 */
	public static final UiManager getInstance() {
		if (instance == null) {
			instance = new UiManager();
		}
		return instance;
	}

	/** Shows the screen with the given name. */
	public final void show(String screenName) {
		show(screenName, true);
	}

	private void show(String screenName, boolean add2History) {
		BaseScreen screen = null;
        if ("PLAYER".equals(screenName)) {
            screen = new PlayerScreen();
        } else if ("SEARCH".equals(screenName)) {
            screen = new SearchScreen();
        } else if ("RESULTS".equals(screenName)) {
        	screen = new ResultsScreen();
        } else if ("STORAGE".equals(screenName)) {
            screen = new CatalogScreen();
        } else if ("BILLING".equals(screenName)) {
        	screen = new BillingScreen();
        } else {
            // Names not listed here throw a RuntimeException.
            throw new RuntimeException("Unknown UI requested! [" + screenName + "]");
        }
		showScreen(screen, add2History);
	}
	
	public final void goBack() {
		if (!screenStack.empty()) {
			// The popped name is shown without being pushed again.
			show((String) screenStack.pop(), false);
		} else {
			// An empty history falls back to the storage screen.
			showStorage();
		}
	}
	
	public final String currentScreenName() {
		if (!screenStack.empty()) {
			return (String) screenStack.peek();
		} else {
			// With no history, STORAGE is reported as the current name.
			return "STORAGE";
		}
	}

	private void showScreen(BaseScreen screen, boolean add2History) {
		try { 
			AppState appState = AppState.getInstance();
            // Only the first BaseScreen child is marked invisible and gets onShow; the incoming
            // screen gets onHide further down.
            Enumeration e = appState.getChildren();
            while (e.hasMoreElements()) {
                Object c = e.nextElement();
                if (c instanceof BaseScreen) {
                    ((BaseScreen)c).visible = false;
                    ((BaseScreen)c).onShow();
                    break;
                }
            }
			// Clears AppState's children before the new screen is added.
			appState.reset();
			((BorderLayout) appState.layoutManager).addLayoutComponent("NORTH", screen);
			// The history changes only when an existing screen is replaced and the caller asked
			// for it.
			if (currentScreen != null && add2History) {
				// Leaving SEARCH while SEARCH is second from the top pops two names, so repeated
				// searches do not pile up.
				if (currentScreen.getScreenName().equals("SEARCH") 
						&& screenStack.search("SEARCH") == 2) {
					screenStack.pop();
					screenStack.pop();
				}
				// The current name is pushed unless it is already on top or is BILLING, which is
				// never kept in history.
				if (screenStack.search(currentScreen.getScreenName()) != 1
						&& !currentScreen.getScreenName().equals("BILLING")) {
					screenStack.push(currentScreen.getScreenName());
					// PSEDO_RESULTS is replaced by SEARCH right after being pushed, because SEARCH
					// cannot be on top at that moment, so going back leads to the search screen.
					if(currentScreen.getScreenName().equals("PSEDO_RESULTS")) {
						if(screenStack.search("SEARCH")!=1) {
							screenStack.pop();
							screenStack.push("SEARCH"); 
						}
					}
				}
			}
			currentScreen = screen;
			appState.add(screen);
			screen.visible = true;
			AppState.getInstance().setActive(true);
			// Passes the cached boot resources, which are null until showSkinned has run.
			screen.onResourcesLoaded(mainScreen);
			appState.layout();
			screen.onHide();
			screen.repaint();
			if (Debug.isDebug())
				Debug.logLine("SHOW " + screen);
			// Runnable screens are run on the UI thread via callSerially once the current event
			// finishes.
			if (screen instanceof Runnable) {				
				Display.getDisplay(Main.getInstance()).callSerially((Runnable)screen);
			}
        } catch (Throwable e) {
        	Debug.logError("UIManager.show()", e);
            e.printStackTrace();
        }
	}

	/**
	 * Shows alert screen.
	 * 
	 * @param msg alert message
	 */
	public final void showAlert(String msg) {
		BaseScreen screen = new SearchResultsScreen(msg);
		// Shown without touching the history.
		showScreen(screen, false);
	}
	
	/**
	 * Shows the storage screen.
	 */
	public final void showStorage() {
		show("STORAGE");
	}

	/**
	 * Loads the boot images and shows the start page.
	 */
	public final void showSkinned() {
		// load bootstrap images
		Hashtable boot = appResources.loadBootConfig();
		mainScreen = new CachingLoader();
		Enumeration keys = boot.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Object o = boot.get(key);
			// Each boot entry becomes an image or a string value in the loader, depending on its
			// type.
			if (o instanceof Image)
				mainScreen.putImage(key, (Image) o);
			else
				mainScreen.setValue(key, o.toString());
		}
        AppMain startPage = new AppMain();
        // The start page gets the cached images before it is shown; showScreen passes them again.
        startPage.onResourcesLoaded(mainScreen); // set cached images

		showScreen(startPage, true);
	}
    
    public final void showSearchResults(String response) {
		InfoScreen dialog = new InfoScreen();
		dialog.setCaption(response);
		// Pushes the current name unless it is already on top; showScreen then finds it on top and
		// does not push it twice.
		if (screenStack.search(currentScreen.getScreenName()) != 1) {
			screenStack.push(currentScreen.getScreenName());
		}
		showScreen(dialog, true);
    }

    /**
     * Shows a dialog on the current screen unless one is already shown.
     */
    public final void updateField(String updated, String alertType) {
        // Only one dialog at a time; messages that arrive while one is open are dropped.
        if (currentScreen != null && currentScreen.dialog == null) {
			currentScreen.showDialog(updated, alertType);
        }
    }
	
    /** Drops the singleton instance. */
	public final void reset() {
		// Only clears the static reference.
		instance = null;
	}

	public final void showError(ErrorInfo info) {
		updateField(info.explanation, info.alertType);
	}
}

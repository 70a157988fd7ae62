/*
 * Runs screen navigation as a lazily built singleton that binds the Dispatcher canvas to the
 * display. showScreen and goBack resolve a screen id to a new screen and pass it to display, which
 * saves the outgoing screen, keeps an id history on a stack and lays out the new screen. The
 * FormItems built by showMainMenu is handed to every later screen through setPage.
 */
package app.ui;

import com.lorvotro.sr.Main;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class UIManager {
    private static UIManager instance = null;

    public String homeScreenId = "HOME";

    private Stack history;

    private ResourceManager resources = ResourceManager.getInstance();

    public FormItems screen;

    public ApplicationUI currentScreen;

    /**
     * Gives the Dispatcher the display and a BorderLayout owner and makes its canvas current,
     * before any screen is shown.
     */
    private UIManager() {
        Display display = Display.getDisplay(Main.getInstance());
        Dispatcher symbianCanvas = Dispatcher.getInstance();
        symbianCanvas.display = display;
        symbianCanvas.owner = new BorderLayout();
        display.setCurrent(symbianCanvas.canvas);
        this.history = new Stack();
    }

    public static final UIManager getInstance() {
        if (instance == null) {
            instance = new UIManager();
        }
        return instance;
    }

    public final void showScreen(String params) {
        openScreen(params, true);
    }

    /**
     * The flag z says whether the outgoing screen is recorded in history; an id other than "RADIO"
     * or "RADIOMENU" throws.
     */
    private void openScreen(String str, boolean z) {
        ApplicationUI applicationUI = null;
        if ("RADIO".equals(str)) {
            applicationUI = new RadioScreen();
        } else if ("RADIOMENU".equals(str)) {
            applicationUI = new RadioMenuScreen();
        } else {
            throw new RuntimeException(new StringBuffer().append("Unknown UI requested! [").append(str).append("]").toString());
        }
        display(applicationUI, z);
    }

    public final void goBack() {
        if (this.history.empty()) {
            showHome();
        } else {
            String str = (String) this.history.pop();
            // Opened with false so the popped id is not pushed straight back.
            openScreen(str, false);
        }
    }

    private void display(ApplicationUI applicationUI, boolean z) {
        try {
            Container dispatcher = Dispatcher.getInstance();
            Enumeration children = dispatcher.getChildren();
            while (children.hasMoreElements()) {
                Object nextElement = children.nextElement();
                // Only the first ApplicationUI child is disabled and asked to save its state
                // before all children are removed.
                if (nextElement instanceof ApplicationUI) {
                    ApplicationUI applicationUI2 = (ApplicationUI) nextElement;
                    applicationUI2.enabled = false;
                    applicationUI2.saveScreen();
                    break;
                }
            }
            dispatcher.removeAll();
            ((BorderLayout) dispatcher.owner).addComponent("NORTH", applicationUI);
            if (!(this.currentScreen == null || !z)) {
                // Leaving a "SEARCH" screen when "SEARCH" is second from the top pops two entries.
                if (this.currentScreen.identifier.equals("SEARCH")) {
                    if (this.history.search("SEARCH") == 2) {
                        this.history.pop();
                        this.history.pop();
                    }
                }
                // Stack.search returns 1 when the id is already on top, so the same id is never
                // pushed twice in a row.
                if (this.history.search(this.currentScreen.identifier) != 1) {
                    this.history.push(this.currentScreen.identifier);
                }
            }
            this.currentScreen = applicationUI;
            dispatcher.addChild(applicationUI);
            applicationUI.enabled = true;
            Dispatcher.getInstance().setVisible(true);
            applicationUI.setPage(this.screen);
            dispatcher.layout();
            applicationUI.restoreScreen();
            applicationUI.requestRepaint();
            if (Log.isDebugOn()) {
                Log.logLine(new StringBuffer().append("SHOW ").append(applicationUI).toString());
            }
            if (applicationUI instanceof Runnable) {
                // Runnable screens are run on the display's event thread after this call returns.
                Display.getDisplay(Main.getInstance()).callSerially((Runnable) applicationUI);
            }
        } catch (Throwable th) {
            if (Log.isDebugOn()) {
                Log.logError("UIManager.show()", th);
            }
            th.printStackTrace();
            // Other failures are only logged; out-of-memory also shows a localized error dialog.
            if (th instanceof OutOfMemoryError) {
                String str = (String) ResourceManager.getInstance().getLocalized("error_out_of_memory");
                showError(new ErrorInfo(this, th, str));
            }
        }
    }

    public final void showHome() {
        showScreen(this.homeScreenId);
    }

    public final void showMainMenu() {
        // Boot entries become the shared FormItems: images are stored as images and every other
        // value as its string form.
        Hashtable hashtable = this.resources.loadBoot();
        this.screen = new FormItems();
        Enumeration keys = hashtable.keys();
        while (keys.hasMoreElements()) {
            String str = (String) keys.nextElement();
            Object obj = hashtable.get(str);
            if (obj instanceof Image) {
                this.screen.putImage(str, (Image) obj);
            } else {
                this.screen.put(str, obj.toString());
            }
        }
        Bootloader bootloader = new Bootloader();
        bootloader.setPage(this.screen);
        display(bootloader, true);
    }

    public final void showInfo(String str) {
        HelpScreen helpScreen = new HelpScreen();
        helpScreen.setHelpText(str);
        // Requires a current screen; display skips the second push because the id is then already
        // on top.
        if (this.history.search(this.currentScreen.identifier) != 1) {
            this.history.push(this.currentScreen.identifier);
        }
        display(helpScreen, true);
    }

    public final void setDisplayText(String str, String str2) {
        // Ignored when no screen is current or a dialog is already open.
        if (this.currentScreen != null && this.currentScreen.dialog == null) {
            this.currentScreen.showDialog(str, str2);
        }
    }

    public final void setDisplayTexts(String str, String str2, String str3) {
        if (this.currentScreen != null && this.currentScreen.dialog == null) {
            this.currentScreen.showDialogWithButtons(str, str2, str3);
        }
    }

    public final void reset() {
        // The next getInstance builds a new manager and binds the display again.
        instance = null;
    }

    public final void showError(ErrorInfo errorInfo) {
        // The error's own explanation wins; without one, the localized "error_global" text is
        // shown.
        if (errorInfo.explanation != null) {
            setDisplayTexts(errorInfo.explanation, errorInfo.alertType, errorInfo.errorKey);
            return;
        }
        setDisplayTexts((String) ResourceManager.getInstance().getLocalized("error_global"), errorInfo.alertType, errorInfo.errorKey);
    }
}

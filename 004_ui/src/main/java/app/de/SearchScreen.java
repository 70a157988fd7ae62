/*
 * Shows search as a native LCDUI Form instead of the canvas. The form holds a caption drawn over a
 * themed header image, a text field prefilled with the last query, Back and OK commands, and a
 * composed background image. commandAction sends Back to the screen stack and any other command to
 * search. search validates the trimmed query through the registered DiscoveryEngine, then either
 * stores it and hands it to UiManager or shows the validation message in an alert. The form and
 * the last query are static and shared across instances.
 */
package app.de;

import com.lorvotro.de.Main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class SearchScreen extends BaseScreen implements CommandListener {
    /**
     * Static so that showAlert can return to it; it holds the form of the most recently
     * constructed screen.
     */
    private static Form form;
    private Command backCommand;
    private TextField searchField;
    /**
     * Keeps the last submitted text across instances, so a new screen's field starts with it.
     */
    private static String searchText = "";

    public SearchScreen() {
        ((Widget) this).name = "SEARCH";
        CachingLoader ml = UiManager.getInstance().mainScreen;
        form = null;
        form = new Form(null);
        form.append(drawCaption((String) AppResources.getInstance().getString((Object) "lbl_search_title"),
                ml.getImage("SEARCH.header.img")));
        searchField = new TextField(null, searchText, ml.getInt("search.maxsize", 20),
                TextField.ANY);
        form.append(searchField);
        backCommand = new Command((String) AppResources.getInstance().getString((Object) "lbl_back"),
                Command.BACK, 1);
        form.addCommand(backCommand);
        form.addCommand(new Command(
                (String) AppResources.getInstance().getString((Object) "lbl_search_soft"), Command.OK, 2));
        // The background fills the height left below the header image and the text field. Example:
        // form height 300, header 40 and field 30 give 230. With a 50 px tile and a 30 px bottom
        // image, tiles are drawn at y 0, 50, 100, 150 and 200, then the bottom image covers 200 to
        // 230.
        int height = form.getHeight() - ml.getImage("SEARCH.header.img").getHeight()
                - searchField.getPreferredHeight();
        Image img = ml.getImage("SEARCH.background.img");
        Image btm = ml.getImage("SEARCH.bottom.img");
        Image background = Image.createImage(img.getWidth(), height);
        int y = 0;

        while (y <= height - btm.getHeight()) {
            background.getGraphics().drawImage(img, 0, y, Graphics.LEFT | Graphics.TOP);
            y += img.getHeight();
        }

        background.getGraphics().drawImage(btm, 0, height - btm.getHeight(),
                Graphics.LEFT | Graphics.TOP);
        // The OK and left images are placed at configured offsets from the top of the bottom
        // image.
        background.getGraphics().drawImage(ml.getImage("SEARCH.bOk.img"), ml.getInt("SEARCH.bOk.x", 0),
                height - btm.getHeight() + ml.getInt("SEARCH.bOk.y", 0),
                Graphics.LEFT | Graphics.TOP);
        background.getGraphics().drawImage(ml.getImage("SEARCH.left.img"), ml.getInt("SEARCH.left.x", 0),
                height - btm.getHeight() + ml.getInt("SEARCH.left.y", 0),
                Graphics.LEFT | Graphics.TOP);
        form.append(background);
        form.setCommandListener(this);
    }

    public final String getScreenName() {
        return "SEARCH";
    }

    public final void onResourcesLoaded(ThemeChild l) {
    }

    public final void handleKey(Layoutable w, int k) {
    }

    /**
     * Hiding this screen object hands the display to the native form, and showing it switches back
     * to the canvas.
     */
    public final void onHide() {
        super.onHide();
        Display.getDisplay(Main.getInstance()).setCurrent(form);
    }

    public final void onShow() {
        super.onShow();
        Display.getDisplay(Main.getInstance())
                .setCurrent(AppState.getInstance().canvas);
    }

    public final void commandAction(Command c, Displayable d) {
        // Back returns the display to the canvas and goes back twice while SEARCH is still the
        // current screen, otherwise once.
        if (c == backCommand) {
            Display.getDisplay(Main.getInstance())
                    .setCurrent(AppState.getInstance().canvas);

            if (UiManager.getInstance().currentScreenName().equals("SEARCH"))
                UiManager.getInstance().goBack();

            UiManager.getInstance().goBack();
            return;
        } else {
            searchText = searchField.getString();
            search(searchText);
        }
    }

/**
 * Shows a confirmation alert that returns to the search form.
 */
    public static final void showAlert(String message) {
        Alert alert = new Alert(
                "Alert", message, null, AlertType.CONFIRMATION);
        // form is null until a SearchScreen has been constructed; the alert returns to it when
        // dismissed.
        Display.getDisplay(Main.getInstance()).setCurrent(alert, form);
        alert.setTimeout(Alert.FOREVER);
    }

    private void search(String query) {
        PreviewPlayer p = (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
        p.suppressErrors = false;
        DiscoveryEngine de = (DiscoveryEngine) AppRegistry.getInstance().get("DISCOVERY_ENGINE");
        // The query argument is replaced by the trimmed field text.
        query = searchField.getString().trim();

        // Returns null for an accepted query, otherwise the message shown in the alert.
        String error = de.validateQuery(query);

        if (error == null) {
            // When the player screen is current, the screen stack pops with -3 and the player
            // stops reporting errors.
            if (UiManager.getInstance().currentScreenName().equals("PLAYER")) {
                ScreenStackManager.getInstance().pop(-3);
                p.suppressErrors = true;
            }

            de.query = query;
            UiManager.getInstance().showAlert(query);
        } else {
            Alert alert = new Alert(
                    "Alert", error, null, AlertType.CONFIRMATION);
            Display.getDisplay(Main.getInstance())
                    .setCurrent(alert, Display.getDisplay(Main.getInstance())
                            .getCurrent());
            // With a FOREVER timeout the alert stays until the user dismisses it.
            alert.setTimeout(Alert.FOREVER);
        }
    }

    private Image drawCaption(String caption, Image background) {
        PropertyStore ml = UiManager.getInstance().mainScreen;
        Image img = Image.createImage(background.getWidth(),
                background.getHeight());
        Graphics g = img.getGraphics();
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(ml.getInt("SEARCH.caption.color", 0));
        int font = ml.getInt("SEARCH.caption.font", 0);
        // One configured int packs the MIDP face, style and size bits, which do not overlap: 0x60
        // keeps the face, 0x07 the style and 24 the size.
        g.setFont(Font.getFont(font & 0x60, font & 0x07, font & 24));
        g.drawString(caption, ml.getInt("SEARCH.caption.x", 0), ml.getInt("SEARCH.caption.y", 0),
                Graphics.LEFT | Graphics.TOP);
        return img;
    }

    public final void refresh() {
    }
}

/*
 * Opens the settings list from the main menu and checks what it stores. The tests cover the
 * username and encrypted password of the chosen destination account, switching the destination
 * with keys, and the network and upload mode choices. The modes are read back from the
 * "new_settings" record, not only from the model.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import stubs.Emulator;

public class SettingsTest {

  /**
   * Starts an activated application from scratch, so it goes straight to the main menu, and opens
   * entry 1. It returns the model singleton the screens write into.
   */
  private ModelFacade openSettings() throws Exception {
    Pixota.reset();
    Pixota.activated();
    Pixota.start();
    Pixota.waitFor(AlbumListView.class);
    Pixota.select(1);
    return ModelFacade.getInstance();
  }

  @Test
  public void destinationAccountKeepsTheChosenDestinationAndAnEncryptedPassword() throws Exception {
    ModelFacade model = openSettings();
    assertEquals("PB", model.getCurrentDestination().getId());
    Pixota.select(0);
    Notifier account = (Notifier) Pixota.waitFor(Notifier.class);
    // Item 4 of the account form is the destination choice and item 5 holds the login fields, with
    // the username at position 1 and the password at position 3.
    DestinationChoice destinations = (DestinationChoice) account.getItem(4);
    assertEquals("PhotoBlog", destinations.getLabel(destinations.getSelectedIndex()));
    ItemContainer login = (ItemContainer) account.getItem(5);
    ((EditField) login.getItem(1)).setText("ann");
    ((EditField) login.getItem(3)).setText("secret");
    Pixota.fire(Strings.get(240));
    Pixota.waitFor(AlbumListView.class);
    Destination pb = model.getDestination("PB");
    assertEquals("ann", pb.getUsername());
    // The stored password is not the plain text, but it decrypts back to it.
    assertFalse(pb.getPassword().equals("secret"));
    assertEquals("secret", PhotoalbumController.decryptPassword(pb.getPassword()));

    Pixota.select(0);
    account = (Notifier) Pixota.waitFor(Notifier.class);
    destinations = (DestinationChoice) account.getItem(4);
    // Focuses the choice, opens it with FIRE, moves down one entry and confirms it with FIRE
    // again.
    account.setFocusIndex(4);
    account.handleKey(-5, Canvas.FIRE);
    account.handleKey(-2, Canvas.DOWN);
    account.handleKey(-5, Canvas.FIRE);
    assertEquals("PixAlbum", destinations.getLabel(destinations.getSelectedIndex()));
    // Choosing PixAlbum changes the text of item 6 to Strings.get(3).
    assertEquals(Strings.get(3), ((TextItem) account.getItem(6)).getText());
    Pixota.fire(Strings.get(240));
    Pixota.waitFor(AlbumListView.class);
    assertEquals("PI", model.getCurrentDestination().getId());
  }

  @Test
  public void theListAnswersSelectAfterADestinationUpdate() throws Exception {
    ModelFacade model = openSettings();
    Pixota.select(3);
    Alert confirmation = (Alert) Pixota.waitFor(AlertScreen.class);
    // The alert is closed through the emulator's display with the standard dismiss command, as a
    // user would close it.
    Emulator.display().commandAction(Alert.DISMISS_COMMAND, confirmation);
    Pixota.waitFor(AlbumListView.class);
    // After the alert, the list must still react to selections; the network mode it stores proves
    // that it did.
    Pixota.select(1);
    Pixota.waitFor(AlbumListView.class);
    Pixota.select(1);
    Pixota.waitFor(AlbumListView.class);
    assertEquals(101, model.getSettings().networkMode);
  }

  @Test
  public void networkAndUploadDefaultsAreStored() throws Exception {
    ModelFacade model = openSettings();
    Pixota.select(1);
    Pixota.waitFor(AlbumListView.class);
    Pixota.select(1);
    Pixota.waitFor(AlbumListView.class);
    assertEquals(101, model.getSettings().networkMode);
    Pixota.select(2);
    Pixota.waitFor(AlbumListView.class);
    Pixota.select(2);
    Pixota.waitFor(AlbumListView.class);
    assertEquals(202, model.getSettings().mode);
    // A fresh Settings object loaded from storage shows that both modes were written to the
    // record, not only kept in memory.
    Settings stored = new Settings();
    new DataStore().loadObject(stored, "new_settings");
    assertEquals(101, stored.networkMode);
    assertEquals(202, stored.mode);
  }
}

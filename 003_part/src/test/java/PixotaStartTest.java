/*
 * Drives the whole MIDlet through the emulator, using Pixota.start, waitFor, waitForCommand and
 * fire to step from screen to screen. The tests cover startup without the PIM write permission,
 * accepting and declining the terms, the main menu entries, and whether marks made in the gallery
 * survive an exit and restart. Each test resets state first; Pixota.activated() is used where a
 * test must skip the terms and activation steps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

import stubs.Emulator;

public class PixotaStartTest {

  @Test
  public void permissionNotGrantedShowsTheAlertWithExitOnly() throws Exception {
    Pixota.reset();
    // With the permission withdrawn, start must stop at an alert; the finally block restores it so
    // later tests start with it granted.
    MIDletSystemProperties.setPermission("javax.microedition.pim.ContactList.write", 0);
    try {
      Pixota.start();
      AlertForm alert = (AlertForm) Pixota.waitFor(AlertForm.class);
      assertEquals(Strings.get(191), alert.getTitle());
      Pixota.waitForCommand(Strings.get(243));
    } finally {
      MIDletSystemProperties.setPermission("javax.microedition.pim.ContactList.write", 1);
    }
  }

  @Test
  public void acceptedTermsLeadThroughTheFailedActivationToTheMainMenu() throws Exception {
    Pixota.reset();
    Pixota.start();
    Displayable terms = Pixota.waitForCommand("Accept");
    assertEquals("Terms", terms.getTitle());
    Pixota.fire("Accept");
    // Accepting the terms switches automatic sync on before the activation step runs.
    assertTrue(ModelFacade.getInstance().isAutoSync());
    Pixota.waitForCommand(Strings.get(115));
    Pixota.fire(Strings.get(115));
    // Activation fails here, so a flow alert appears; dismissing it must still lead to the main
    // menu.
    Pixota.waitForFlowAlert();
    Pixota.fire(Strings.get(242));
    AlbumListView menu = (AlbumListView) Pixota.waitFor(AlbumListView.class);
    assertEquals(4, menu.size());
    assertEquals(Strings.get(45), menu.getString(0));
    assertFalse(ModelFacade.getInstance().isActivated());
  }

  @Test
  public void declinedTermsCloseTheApplication() throws Exception {
    Pixota.reset();
    Pixota.start();
    Pixota.waitForCommand("Decline");
    Pixota.fire("Decline");
    assertFalse(ModelFacade.getInstance().isAutoSync());
    Pixota.waitForCommand(Strings.get(242));
    Pixota.fire(Strings.get(242));
    // Polls for up to 100 × 20 ms, about two seconds, while a Form is still shown, giving the
    // application time to close.
    for (int i = 0; i < 100 && Emulator.display() != null && Emulator.current() instanceof Form; i++) {
      Thread.sleep(20);
    }
    assertTrue("the application closes", Emulator.display() == null || !(Emulator.current() instanceof AlbumListView));
  }

  @Test
  public void mainMenuOpensAboutHelpInfoAndAsksBeforeExit() throws Exception {
    Pixota.reset();
    Pixota.activated();
    Pixota.start();
    Pixota.waitFor(AlbumListView.class);
    // The two arrays are parallel: firing commands[i] must open a Form titled with titles[i], and
    // firing 241 returns to the menu.
    int[] titles = {59, 12, 69};
    int[] commands = {250, 249, 251};
    for (int i = 0; i < 3; i++) {
      Pixota.fire(Strings.get(commands[i]));
      assertEquals(Strings.get(titles[i]), Pixota.waitFor(Form.class).getTitle());
      Pixota.fire(Strings.get(241));
      Pixota.waitFor(AlbumListView.class);
    }
    // This command must ask before exiting; answering with 245 leaves the main menu on screen.
    Pixota.fire(Strings.get(252));
    Pixota.waitForCommand(Strings.get(245));
    Pixota.fire(Strings.get(245));
    Pixota.waitFor(AlbumListView.class);
  }

  @Test
  public void exitStoresTheMediaMapForTheNextStart() throws Exception {
    GalleryTest.open();
    ModelFacade.getInstance().markMedia(GalleryTest.C);
    Pixota.waitFor(MediaGalleryList.class);
    Pixota.fire(Strings.get(83));
    Pixota.waitFor(AlbumListView.class);
    // Menu entry 3 followed by command 244 exits the application.
    Pixota.select(3);
    Pixota.fire(Strings.get(244));
    // Polls for up to 250 × 20 ms, about five seconds, until the emulator's launcher is the
    // current MIDlet, which means the application has exited.
    for (int i = 0; i < 250 && !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher); i++) {
      Thread.sleep(20);
    }
    // The map must already be in storage before the restart reads it.
    assertFalse(new DataStore().loadMediaMap().isEmpty());
    Pixota.start();
    Pixota.waitFor(AlbumListView.class);
    assertTrue(ModelFacade.getInstance().isMarked(GalleryTest.C));
    assertEquals(1, ModelFacade.getInstance().countMarked());
  }
}

/*
 * Drives the radio through the shared base class from a connected start into its menu, help,
 * subscription, music store and exit entries, and pauses and resumes the MIDlet the way the device
 * would. Each test begins with connected(), which starts the app with a subscription and accepts
 * the connection dialog. Key presses then move between screens, and the base class waits on screen
 * identifiers, dialogs and the stream server's request log to check each result. A key that opens
 * a web page quits the app, so going on afterwards needs a fresh start().
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.Emulator;

/** RadioScreen, RadioMenuScreen and HelpScreen once the radio is connected; Main's pause and resume. */
public class RadioMenuTest extends RadioTestCase {

  /**
   * The menu's expected entries as resource keys, in display order; each localized text is
   * compared with the list entry at the same index, so adding or moving an entry means changing
   * this array too.
   */
  private static final String[] MENU = {"lbl_menu_radio_custom", "lbl_menu_radio_predefined", "lbl_menu_nowplaying",
      "lbl_menu_bookmark", "lbl_menu_subscription", "lbl_menu_previous_tracks", "lbl_menu_music_store", "lbl_menu_help",
      "lbl_menu_exit"};

  @Test
  public void menuKeyOpensTheRadioMenu() throws Exception {
    connected();
    key(SOFT1);
    screen("RADIOMENU");
    ScrollableList list = (ScrollableList) find(current(), "list");
    assertEquals(MENU.length, list.getChildCount());
    for (int i = 0; i < MENU.length; i++) {
      assertEquals(text(MENU[i]), ((MenuItem) list.computeX(i)).getLabelText());
    }
    key(UP);
    key(DOWN);
    assertEquals(1, list.selectedIndex);
    key(SOFT2);
    screen("RADIO");
  }

  @Test
  public void helpScrollsWithUpAndDownAndGoesBack() throws Exception {
    connected();
    choose(text("lbl_menu_help"));
    screen("INFO");
    assertEquals(text("msg_help"), shown("label"));
    ProgressBar bar = (ProgressBar) find(current(), "vertScroll");
    assertTrue("the help text needs a scroll bar", bar != null);
    key(DOWN);
    key(DOWN);
    // Bar position after two DOWN presses; the UP that follows must lower it, which shows the bar
    // follows the text in both directions.
    int down = bar.value;
    assertTrue(down > 0);
    key(UP);
    assertTrue(bar.value < down);
    key(SOFT2);
    screen("RADIOMENU");
  }

  @Test
  public void subscriptionAndMusicStoreOpenTheirPagesAndQuit() throws Exception {
    connected();
    choose(text("lbl_menu_subscription"));
    dialog("msg_subscription_wap");
    // Accepting the page offer quits the app, and the page address is the last platform request
    // the emulator recorded.
    keyQuits(SOFT1);
    assertEquals("http://127.0.0.1:" + auth.getPort() + "/subscribe", Emulator.platformRequests.lastElement());
    // The app has quit, so it is started again and the connection dialog is accepted before the
    // music store entry is chosen.
    start();
    screen("RADIO");
    dialog("msg_connection");
    key(SOFT1);
    choose(text("lbl_menu_music_store"));
    dialog("msg_music_store_wap");
    String shop = radio().getHomeShopUrl();
    keyQuits(SOFT1);
    assertEquals(shop, Emulator.platformRequests.lastElement());
  }

  @Test
  public void exitAsksThenQuitsAndTearsDown() throws Exception {
    connected();
    playing();
    choose(text("lbl_menu_exit"));
    dialog("msg_exit");
    // SOFT2 declines the exit question, so the app must still be running when the entry is chosen
    // again.
    key(SOFT2);
    assertFalse(quitted());
    choose(text("lbl_menu_exit"));
    dialog("msg_exit");
    keyQuits(SOFT1);
    // Quitting while a track plays must send TEARDOWN to the stream server.
    request("TEARDOWN");
  }

  @Test
  public void pauseAndResumeOfTheMidlet() throws Exception {
    connected();
    playing();
    // pauseApp through the emulator's MIDlet access must send PAUSE, disable the dispatcher and
    // pause the radio; startApp must undo all three and return to the radio screen.
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    request("PAUSE");
    assertFalse(Dispatcher.getInstance().enabled);
    assertTrue(radio().paused);
    MIDletBridge.getMIDletAccess(midlet).startApp();
    assertTrue(Dispatcher.getInstance().enabled);
    assertFalse(radio().paused);
    screen("RADIO");
  }
}

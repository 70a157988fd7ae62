package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.Emulator;

/** RadioScreen, RadioMenuScreen and HelpScreen once the radio is connected; Main's pause and resume. */
public class RadioMenuTest extends RadioTestCase {

  private static final String[] MENU = {"lbl_menu_radio_custom", "lbl_menu_radio_predefined", "lbl_menu_nowplaying",
      "lbl_menu_bookmark", "lbl_menu_subscription", "lbl_menu_previous_tracks", "lbl_menu_music_store", "lbl_menu_help",
      "lbl_menu_exit"};

  private ScrollableList menu() throws Exception {
    key(SOFT1);
    ApplicationUI ui = screen("RADIOMENU");
    for (Enumeration e = ui.getChildren(); e.hasMoreElements();) {
      Object child = e.nextElement();
      if (child instanceof ScrollableList) {
        return (ScrollableList) child;
      }
    }
    throw new AssertionError("no list");
  }

  private void choose(ScrollableList list, String key) throws Exception {
    while (!text(key).equals(((MenuItem) list.computeX(list.selectedIndex)).getLabelText())) {
      int before = list.selectedIndex;
      key(DOWN);
      assertTrue("DOWN moves the selection", list.selectedIndex != before);
    }
    key(FIRE);
  }

  @Test
  public void menuKeyOpensTheRadioMenu() throws Exception {
    connected();
    ScrollableList list = menu();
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
    choose(menu(), "lbl_menu_help");
    ApplicationUI help = screen("INFO");
    ProgressBar bar = null;
    for (Enumeration e = help.getChildren(); e.hasMoreElements();) {
      Object child = e.nextElement();
      if (child instanceof ScrollView) {
        for (Enumeration f = ((ScrollView) child).getChildren(); f.hasMoreElements();) {
          Object item = f.nextElement();
          if (item instanceof TextLabel) {
            assertEquals(text("msg_help"), ((TextLabel) item).text);
          } else if (item instanceof ProgressBar) {
            bar = (ProgressBar) item;
          }
        }
      }
    }
    assertTrue("the help text needs a scroll bar", bar != null);
    key(DOWN);
    key(DOWN);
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
    choose(menu(), "lbl_menu_subscription");
    dialog("msg_subscription_wap");
    key(SOFT1);
    waitQuit();
    assertEquals("http://127.0.0.1:" + auth.getPort() + "/subscribe", Emulator.platformRequests.lastElement());
    start();
    screen("RADIO");
    dialog("msg_connection");
    key(SOFT1);
    choose(menu(), "lbl_menu_music_store");
    dialog("msg_music_store_wap");
    String shop = radio().getHomeShopUrl();
    key(SOFT1);
    waitQuit();
    assertEquals(shop, Emulator.platformRequests.lastElement());
  }

  @Test
  public void exitAsksThenQuits() throws Exception {
    connected();
    choose(menu(), "lbl_menu_exit");
    dialog("msg_exit");
    key(SOFT2);
    assertFalse(quitted());
    screen("RADIOMENU");
    choose(menu(), "lbl_menu_exit");
    dialog("msg_exit");
    key(SOFT1);
    waitQuit();
  }

  @Test
  public void pauseAndResumeOfTheMidlet() throws Exception {
    connected();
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

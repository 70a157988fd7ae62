/*
 * Covers the options menu on the catalog and player screens. It checks the entries and their
 * order, moving and cancelling the selection, confirmed exit, and the Terms link. Two emulator
 * properties change the menu: one adds a full-track entry and a handset user agent removes Buy.
 * Tests that set a property reset it and destroy the app in finally, so later tests boot clean.
 */
package app.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lorvotro.de.Main;

import stubs.Emulator;

public class MenuTest extends StoreTestSupport {

  /**
   * Joins the labels with a trailing '|' after each, so a whole menu is compared as one string.
   */
  private static String entries(NavigableItem menu) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < menu.size(); i++) {
      sb.append(((ActionButton) menu.getItem(i)).label.text).append('|');
    }
    return sb.toString();
  }

  /**
   * Finds the first row whose background equals the menu's selected colour, or returns -1 when
   * none does.
   */
  private static int selected(NavigableItem menu) {
    for (int i = 0; i < menu.size(); i++) {
      if (((ActionButton) menu.getItem(i)).backgroundColor == menu.selectedBgColor) {
        return i;
      }
    }
    return -1;
  }

  @Test
  public void theCatalogMenuMovesCancelsAndExitsAfterConfirmation() throws Exception {
    bootFresh();
    NavigableItem menu = openMenu();
    assertEquals("Search|Help|General info|Terms and conditions|Exit|", entries(menu));
    key(DOWN);
    key(DOWN);
    // Two DOWNs from row 0 reach row 2, and UP returns to row 1.
    assertEquals(2, selected(menu));
    key(UP);
    assertEquals(1, selected(menu));
    key(SOFT1);
    // SOFT1 cancels the menu: no widget is current and the menu is no longer a child of the
    // catalog screen.
    assertNull(AppState.getCurrentWidget());
    assertTrue(catalog().indexOf(menu) < 0);
    menu(text("lbl_exit"));
    AlertScreen dialog = awaitDialog();
    assertEquals(text("msg_exit"), dialog.message);
    keyToExit(SOFT1);
  }

  @Test
  public void thePlayerMenuOffersBuyAndOpensTheTerms() throws Exception {
    bootFresh();
    play("Pop", "Mira Vale - Paper Hearts");
    NavigableItem menu = openMenu();
    assertEquals("Buy|Search|Help|General info|Terms and conditions|Exit|", entries(menu));
    key(SOFT1);
    menu(text("lbl_termcondition"));
    await("terms", new Check() {
      boolean ok() {
        return Emulator.platformRequests.contains(server.getPoolUrl().replace("/pool", "/legal"));
      }
    });
    menu(text("lbl_exit"));
    awaitDialog();
    keyToExit(SOFT1);
  }

  @Test
  public void theFullTrackEntryIsThereOnlyWhenSwitchedOn() throws Exception {
    // The on setting puts Full track ahead of Buy in the player menu.
    Emulator.property("mw-DownloadFulltrack", "on");
    try {
      bootFresh();
      play("Rock", "The Lorvotros - Night Drive");
      assertTrue(entries(openMenu()).startsWith("Full track|Buy|"));
      // FIRE on the first entry, Full track, hands the full download URL for 1001 to the browser.
      key(FIRE);
      await("full track", new Check() {
        boolean ok() {
          return Emulator.platformRequests.contains(server.getPoolUrl().replace("/pool", "/full?id=1001"));
        }
      });
    } finally {
      Emulator.property("mw-DownloadFulltrack", "off");
      Main.getInstance().destroyApp(true);
    }
  }

  @Test
  public void onSonyEricssonThePlayerMenuLeavesOutBuyingButTheBuyKeyStays() throws Exception {
    // With this user agent, Buy is left out of the player menu, yet RETURN still opens the buy
    // dialog.
    Emulator.property("mwUA", "SonyEricssonK800i");
    try {
      bootFresh();
      play("Rock", "The Lorvotros - Night Drive");
      assertEquals("Search|Help|General info|Terms and conditions|Exit|", entries(openMenu()));
      key(SOFT1);
      key(RETURN);
      assertTrue(awaitDialog().message.startsWith("Buy 'The Lorvotros"));
      assertFalse(destroyed());
    } finally {
      // Resetting the agent to "0" and destroying the app keep the setting out of later tests.
      Emulator.property("mwUA", "0");
      Main.getInstance().destroyApp(true);
    }
  }
}

/*
 * Covers startup. A first boot stores the pool flag, the catalog flag and the catalog URL in the
 * settings and builds the root list. A restart in the same run reads the stored catalog without a
 * second pool or catalog request. With no pool reachable the app ends in an exit dialog. An
 * offered update opens the app URL in the browser without closing the app.
 */
package app.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lorvotro.de.Main;

import stubs.Emulator;

public class BootTest extends StoreTestSupport {

  @Test
  public void firstStartLoadsPoolAndCatalogAndALaterStartReadsTheStoredOne() throws Exception {
    bootFresh();
    assertEquals("TRUE", Prefs.getInstance().settings.values.get(server.getPoolUrl()));
    assertEquals("TRUE", Prefs.getInstance().settings.values.get("-isCatalogStored-"));
    // Strips the trailing /pool to get the server base, so base plus /catalog matches the stored
    // catalog URL.
    String base = server.getPoolUrl().substring(0, server.getPoolUrl().length() - "/pool".length());
    assertEquals(base + "/catalog", Prefs.getInstance().settings.values.get("de-url-catalog"));
    assertEquals(base + "/search", text("de-url-search"));
    ItemList list = catalog().list;
    // The two fixed entries, update and connect, come before the first folder at index 2.
    assertEquals(text("txt_update_catalogue"), itemText(list, 0));
    assertEquals(text("txt_dshop_connect"), itemText(list, 1));
    assertEquals("Rock", itemText(list, 2));
    assertEquals(1, server.hits("/de/catalog"));
    assertTrue(server.hits("/de/banner") > 0);

    // Restarts in the same JVM; the pool and catalog hit counts stay at 1, which proves the stored
    // data was used.
    Main.getInstance().destroyApp(true);
    Emulator.start(Main.class);
    list = catalog().list;
    assertEquals("Jazz", itemText(list, 4));
    assertEquals(1, server.hits("/de/pool"));
    assertEquals(1, server.hits("/de/catalog"));
    assertTrue(store().hasBuyMessage());
  }

  @Test
  public void withoutThePoolTheStoreSaysSoAndExits() throws Exception {
    server.stop();
    // Stopping the server and clearing the stores forces a fresh start that cannot reach the pool.
    clearStores();
    Emulator.start(Main.class);
    AlertScreen first = awaitDialog();
    // The first dialog has to be dismissed with SOFT1 before the follow-up dialog appears.
    key(SOFT1);
    AlertScreen dialog = awaitDialog(first);
    assertEquals(text("error_no_pool"), dialog.message);
    assertEquals("ExitDialog", dialog.dialogType);
    keyToExit(SOFT2);
  }

  @Test
  public void theCatalogValidationOffersAnUpdateThatOpensInTheBrowser() throws Exception {
    server.offerAppUpdate();
    clearStores();
    Emulator.start(Main.class);
    AlertScreen first = awaitDialog();
    key(SOFT1);
    AlertScreen dialog = awaitDialog(first);
    assertTrue(dialog.message.startsWith("A new version"));
    assertEquals("ConfirmDialog", dialog.dialogType);
    key(SOFT1);
    await("browser", new Check() {
      boolean ok() {
        return Emulator.platformRequests.contains(server.getPoolUrl().replace("/pool", "/app"));
      }
    });
    // Accepting the update only hands over to the browser; the app keeps running.
    assertFalse(destroyed());
  }
}

/*
 * Covers catalog navigation on the emulator. Folders open, and SOFT1 goes back up with the folder
 * just left selected again. The connect entry opens the shop URL. Updating the catalogue after the
 * server gains a track fetches a second catalog that shows the new track. SOFT1 at the root asks
 * before exiting.
 */
package app.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Emulator;

public class CatalogTest extends StoreTestSupport {

  @Test
  public void foldersOpenAndBackGoesUp() throws Exception {
    bootFresh();
    open("Jazz");
    await("Jazz folder", new Check() {
      boolean ok() throws Exception {
        // The Jazz folder is ready once it shows three rows with Classics first.
        return catalog().list.size() == 3 && "Classics".equals(itemText(catalog().list, 0));
      }
    });
    assertEquals(text("lbl_back"), ((WrappedLabel) child(catalog(), "bBack")).text);
    open("Classics");
    await("Classics folder", new Check() {
      boolean ok() throws Exception {
        return "Blue Harbor Trio - Late Tram".equals(itemText(catalog().list, 0));
      }
    });
    key(SOFT1);
    await("back in Jazz", new Check() {
      boolean ok() throws Exception {
        // Going back selects the folder that was opened, not the first row.
        return "Classics".equals(selectedText(catalog().list));
      }
    });
    key(DOWN);
    assertEquals("Sam Okoro - Night Owl", selectedText(catalog().list));
    key(SOFT1);
    await("back at the root", new Check() {
      boolean ok() throws Exception {
        // At the root the history is empty, and Jazz is selected because that folder was just
        // left.
        return store().isHistoryEmpty() && "Jazz".equals(selectedText(catalog().list));
      }
    });
  }

  @Test
  public void connectToShopOpensTheShopInTheBrowser() throws Exception {
    bootFresh();
    open(text("txt_dshop_connect"));
    await("browser", new Check() {
      boolean ok() {
        return Emulator.platformRequests.contains(server.getPoolUrl().replace("/pool", "/shop"));
      }
    });
  }

  @Test
  public void updateCatalogueLoadsTheNewCatalogue() throws Exception {
    bootFresh();
    // Adding a track on the server makes the update entry offer a new catalogue.
    server.addTrack(20, 2004, "Echo Park", "Brand New");
    open(text("txt_update_catalogue"));
    AlertScreen dialog = awaitDialog();
    assertTrue(dialog.message.startsWith("A new catalogue is available"));
    key(SOFT1);
    await("new catalogue", new Check() {
      boolean ok() {
        // A second catalog hit with no open dialog marks the new catalogue as loaded.
        return server.hits("/de/catalog") == 2 && AppState.getCurrentScreen() == null;
      }
    });
    open("Pop");
    await("new track", new Check() {
      boolean ok() throws Exception {
        // Pop now has four rows, with the added track last.
        return catalog().list.size() == 4 && "Echo Park - Brand New".equals(itemText(catalog().list, 3));
      }
    });
  }

  @Test
  public void exitAtTheRootAsksFirst() throws Exception {
    bootFresh();
    key(SOFT1);
    AlertScreen dialog = awaitDialog();
    assertEquals(text("msg_exit"), dialog.message);
    // SOFT2 declines the exit question and returns to the catalog screen; the second attempt
    // confirms with SOFT1 and exits.
    key(SOFT2);
    awaitScreen("STORAGE");
    assertFalse(destroyed());
    key(SOFT1);
    awaitDialog();
    keyToExit(SOFT1);
  }
}

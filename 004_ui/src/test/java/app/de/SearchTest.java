/*
 * Covers search on the emulator. A query is typed into the platform Form and confirmed with OK.
 * Results are listed, played and returned to with SOFT1. Too short a query raises an alert without
 * a server request, and an empty answer shows its dialog. A server that never replies times out
 * back to the form, and the changed properties are restored in finally.
 */
package app.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.lorvotro.de.Main;

import stubs.Emulator;

public class SearchTest extends StoreTestSupport {

  /**
   * Opens search from the menu, waits for the Form, writes the query into its item at index 1 and
   * sends OK.
   */
  private void search(String query) throws Exception {
    menu(text("lbl_search_menu"));
    await("search form", new Check() {
      boolean ok() {
        return Emulator.current() instanceof Form;
      }
    });
    ((TextField) ((Form) Emulator.current()).get(1)).setString(query);
    command(Command.OK);
  }

  private ResultsScreen awaitResults() throws Exception {
    await("results", new Check() {
      boolean ok() {
        // Results are ready once the list has a selection, that is an index of 0 or more.
        return screen() instanceof ResultsScreen && ((ItemList) child(screen(), "list")).selectedIndex >= 0;
      }
    });
    return (ResultsScreen) screen();
  }

  @Test
  public void resultsAreListedAndPlayed() throws Exception {
    bootFresh();
    search("night");
    ItemList list = (ItemList) child(awaitResults(), "list");
    assertEquals(2, list.size());
    assertEquals("The Lorvotros - Night Drive", itemText(list, 0));
    assertEquals("Sam Okoro - Night Owl", itemText(list, 1));
    assertEquals(1, server.hits("/de/search"));
    key(DOWN);
    key(FIRE);
    await("result playing", new Check() {
      boolean ok() {
        // DOWN then FIRE plays the second result, whose id in the search answer is 3001.
        return screen() instanceof PlayerScreen && player().isStarted()
            && player().getCurrentTrack().id.intValue() == 3001;
      }
    });
    // SOFT1 from the player goes back to the results list.
    key(SOFT1);
    awaitResults();
  }

  @Test
  public void aQueryNeedsThreeCharacters() throws Exception {
    bootFresh();
    // " ab " is four characters long yet is rejected, so the surrounding spaces do not count
    // toward the three.
    search(" ab ");
    await("alert", new Check() {
      boolean ok() {
        return Emulator.current() instanceof Alert;
      }
    });
    assertEquals(text("error_search_morechars"), ((Alert) Emulator.current()).getString());
    assertEquals(0, server.hits("/de/search"));
  }

  @Test
  public void aSearchWithoutResultsSaysSo() throws Exception {
    bootFresh();
    search("zzzz");
    await("results screen", new Check() {
      boolean ok() {
        return screen() instanceof ResultsScreen;
      }
    });
    assertEquals(text("error_search_noresults"), awaitDialog().message);
    // The results screen stays open with an empty list behind the no-results dialog.
    assertEquals(0, ((ItemList) child(screen(), "list")).size());
  }

  @Test
  public void aSearchThatTakesTooLongTimesOut() throws Exception {
    // A ServerSocket that never accepts lets connections hang, so with time-out 600 the search has
    // to time out.
    ServerSocket stalled = new ServerSocket(0);
    Emulator.property("time-out", "600");
    try {
      bootFresh();
      Prefs.getInstance().settings.values.put("de-url-search", "http://127.0.0.1:" + stalled.getLocalPort() + "/search");
      // The search URL is also read through the resources (BootTest reads it via text), so they
      // are refreshed after the setting changes.
      AppResources.getInstance().updateLocale();
      search("night");
      await("waiting box", new Check() {
        boolean ok() {
          return screen() instanceof SearchResultsScreen && child(screen(), "waitingBox") != null;
        }
      });
      assertEquals(text("error_timeout_expired"), awaitDialog().message);
      // The timeout removes the waiting box, and SOFT2 on the dialog returns to the search form.
      assertTrue(child(screen(), "waitingBox") == null);
      key(SOFT2);
      await("search form again", new Check() {
        boolean ok() {
          return Emulator.current() instanceof Form;
        }
      });
    } finally {
      // Restores the default time-out, destroys the app and closes the socket so later tests are
      // not affected.
      Emulator.property("time-out", "30000");
      Main.getInstance().destroyApp(true);
      stalled.close();
    }
  }
}

/*
 * Covers the preview player on the emulator. A track's preview and cover are fetched and played,
 * FIRE pauses and resumes, LEFT and RIGHT change track, and failures without a preview or network
 * show their dialogs. Help and general info are opened from the menu. playFirstRockTrack and
 * awaitPlaying poll, because fetching and playback finish some time after the key press.
 */
package app.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerTest extends StoreTestSupport {

  /**
   * Boots, opens Rock, waits until its first track is selected, then FIRE opens the player screen.
   */
  private void playFirstRockTrack() throws Exception {
    bootFresh();
    open("Rock");
    await("Rock folder", new Check() {
      boolean ok() throws Exception {
        return "The Lorvotros - Night Drive".equals(selectedText(catalog().list));
      }
    });
    key(FIRE);
    await("player", new Check() {
      boolean ok() {
        return screen() instanceof PlayerScreen;
      }
    });
  }

  /**
   * Passes only when the current track has this id and the player is started.
   */
  private void awaitPlaying(final int id) throws Exception {
    await("track " + id + " playing", new Check() {
      boolean ok() {
        PlayingTrack t = player().getCurrentTrack();
        return t != null && t.id.intValue() == id && player().isStarted();
      }
    });
  }

  @Test
  public void aTracksPreviewIsFetchedAndPlayedWithItsCover() throws Exception {
    playFirstRockTrack();
    awaitPlaying(1001);
    assertEquals(1, server.hits("/de/preview"));
    assertEquals(1, server.hits("/de/cover"));
    // The cover is fetched once and is 64 wide; a media time above 500000 shows that playback
    // advances.
    assertEquals(64, player().cover.getWidth());
    await("media time runs", new Check() {
      boolean ok() {
        return player().getMediaTime() > 500000;
      }
    });
    Container track = (Container) child((Container) child(screen(), "box"), "track");
    assertEquals("The Lorvotros - Night Drive", ((ScrollingText) child(track, "current")).text);
    assertTrue(player().supportsContentType("audio/mpeg", "http"));
    assertFalse(player().supportsContentType("text/html", "http"));
  }

  @Test
  public void selectPausesAndPlaysAndLeftRightChangeTrack() throws Exception {
    playFirstRockTrack();
    awaitPlaying(1001);
    key(FIRE);
    await("paused", new Check() {
      boolean ok() {
        return player().paused && !player().isStarted();
      }
    });
    key(FIRE);
    awaitPlaying(1001);
    // RIGHT goes to 1002, LEFT back to 1001, and LEFT from 1001 to 1003.
    key(RIGHT);
    awaitPlaying(1002);
    key(LEFT);
    awaitPlaying(1001);
    key(LEFT);
    awaitPlaying(1003);
    // Three preview hits for four track starts show that one preview was not fetched again.
    assertEquals(3, server.hits("/de/preview"));
  }

  @Test
  public void aTrackWithoutPreviewSaysSo() throws Exception {
    // Without a preview for 1001, the player shows the no-preview error and stays stopped.
    server.removePreview(1001);
    playFirstRockTrack();
    AlertScreen dialog = awaitDialog();
    assertEquals(text("error_no_preview"), dialog.message);
    assertFalse(player().isStarted());
  }

  @Test
  public void withoutNetworkThePlayerSaysSo() throws Exception {
    bootFresh();
    open("Rock");
    awaitScreen("STORAGE");
    // The server stops only after the folder is shown, so only the preview fetch fails.
    server.stop();
    key(FIRE);
    AlertScreen dialog = awaitDialog();
    assertEquals(text("error_no_network"), dialog.message);
    assertFalse(player().isStarted());
  }

  @Test
  public void helpAndGeneralInfoFromTheMenu() throws Exception {
    bootFresh();
    final NavigableItem menu = openMenu();
    assertEquals(text("lbl_search_menu"), ((ActionButton) menu.getItem(0)).label.text);
    key(DOWN);
    key(FIRE);
    InfoScreen info = (InfoScreen) awaitScreen("INFO");
    WrappedLabel label = (WrappedLabel) child((Container) child(info, "data"), "label");
    assertEquals(text("txt_help"), label.text);
    ProgressBar bar = (ProgressBar) child((Container) child(info, "data"), "vertScroll");
    // One DOWN scrolls the help text, seen as a scrollbar value above 0.
    key(DOWN);
    assertTrue("help scrolls", bar.value > 0);
    key(SOFT1);
    awaitScreen("STORAGE");
    // After leaving the info screen, the menu is a new object, not the one opened before.
    assertNotSame(menu, openMenu());
    key(DOWN);
    key(DOWN);
    key(FIRE);
    info = (InfoScreen) awaitScreen("INFO");
    label = (WrappedLabel) child((Container) child(info, "data"), "label");
    // The general info text holds the version after its first character.
    assertTrue(label.text.indexOf("1.0.0") > 0);
    assertTrue(label.text.endsWith("Lorvotro"));
  }
}

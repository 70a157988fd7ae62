/*
 * Runs the radio against local auth and stream test servers and checks what each user action sends
 * to the server and shows on screen. The actions are a refused subscription, connecting, FIRE to
 * pause and resume, skipping, volume, bookmarking and downloading, previous tracks, changing
 * station and the fifo audio source. Most tests begin with connected() and playing() from the base
 * class. Because the radio works on its own threads, the tests then poll the stream server's
 * request log, widget texts or player state for a bounded time instead of asserting at once.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Emulator;

/** The radio's jobs behind the subscription check, against the stand-in servers. */
public class RadioStreamTest extends RadioTestCase {

  @Test
  public void withoutSubscriptionTheConnectionOffersTheSubscriptionPage() throws Exception {
    firstLaunchDone();
    start();
    screen("RADIO");
    dialog("msg_connection");
    key(SOFT1);
    // Without a subscription the refusal comes as a confirm dialog, accepting it quits to the
    // subscription page, and no request ever reaches the stream server.
    assertEquals("ConfirmDialog", dialog("error_no_subscription").dialogType);
    keyQuits(SOFT1);
    assertEquals("http://127.0.0.1:" + auth.getPort() + "/subscribe", Emulator.platformRequests.lastElement());
    assertEquals(0, stream.getRequests().size());
  }

  @Test
  public void connectShowsStationTrackAndTimes() throws Exception {
    connected();
    playing();
    request("SETUP ?type=xml&identity=" + auth.getClientId() + "&idradio=11384");
    request("DESCRIBE");
    shows("radio_title", "My radio");
    shows("track_title", "Nina Vale - Paper Boats");
    // The track length the test server describes for this track, in seconds.
    assertEquals(95, radio().getTrackTime());
    // Polls up to 200 times at 50 ms, about 10 s, until the position reaches 5,000,000, which the
    // assertion message reads as 5 s, that is, microseconds.
    for (int i = 0; i < 200 && radio().getPlayback().getPosition() < 5000000; i++) {
      Thread.sleep(50);
    }
    assertTrue("elapsed time: 5 s of the track played", radio().getPlayback().getPosition() >= 5000000);
    assertTrue("the player is fed, not buffering", radio().isPlaying());
    assertEquals("Nina Vale - Paper Boats", shown("track_title"));
    assertTrue(((ImageItem) find(current(), "time")).image != null);
    assertTrue(((ImageItem) find(current(), "timeTotal")).image != null);
  }

  @Test
  public void fireStopsAndRestartsTheRadio() throws Exception {
    connected();
    playing();
    // FIRE while playing sends PAUSE and sets the paused flag on both the radio and its playback.
    // The second FIRE resumes on another thread, so the flags are polled before the check.
    key(FIRE);
    request("PAUSE");
    assertTrue(radio().paused);
    assertTrue(radio().getPlayback().paused);
    key(FIRE);
    for (int i = 0; i < 100 && radio().paused; i++) {
      Thread.sleep(50);
    }
    assertFalse(radio().paused);
    assertFalse(radio().getPlayback().paused);
  }

  @Test
  public void rightSkipsToTheNextTrack() throws Exception {
    connected();
    playing();
    // RIGHT asks for the next track on the same station, 11384, and the track that was playing
    // moves into the first previous-track slot.
    key(RIGHT);
    request("NEXT ?type=xml&identity=" + auth.getClientId() + "&idradio=11384");
    shows("track_title", "The Long Hours - Northbound");
    shows("prev_1", "Nina Vale - Paper Boats");
  }

  @Test
  public void upAndDownSetTheVolume() throws Exception {
    connected();
    int volume = radio().getPlayback().getVolume();
    key(UP);
    assertEquals(volume + 10, radio().getPlayback().getVolume());
    // The volume bar runs opposite to the volume: its value is 101 minus the volume. For example,
    // 50 raised by UP to 60 gives a bar value of 41.
    assertEquals(101 - volume - 10, ((ProgressBar) find(current(), "volume")).value);
    key(DOWN);
    assertEquals(volume, radio().getPlayback().getVolume());
  }

  @Test
  public void bookmarkTheCurrentTrackThenDownloadIt() throws Exception {
    connected();
    playing();
    // LEFT bookmarks the playing track: a popup shows, DEAL carries product 50100, and the server
    // stores that id as a Long for this client.
    key(LEFT);
    dialog("msg_bookmark_added");
    request("DEAL ?type=book&identity=" + auth.getClientId() + "&idproduct=50100");
    assertEquals(new Long(50100), stream.getBookmarks(auth.getClientId()).lastElement());
    // The popup must close on its own before the menu can be opened.
    noDialog();
    ScrollableList list = choose(text("lbl_menu_bookmark"));
    screen("RADIOMENU");
    // The screen now shows the bookmark list, so the list is looked up again instead of using the
    // one choose returned.
    list = (ScrollableList) find(current(), "list");
    assertEquals(1, list.getChildCount());
    assertEquals("Nina Vale - Paper Boats", ((MenuItem) list.computeX(0)).getLabelText());
    key(FIRE);
    dialog("msg_download_wap");
    keyQuits(SOFT1);
    assertEquals("http://127.0.0.1:8090/shop?product=50100", Emulator.platformRequests.lastElement());
  }

  @Test
  public void previousTracksListTheSkippedTrack() throws Exception {
    connected();
    playing();
    key(RIGHT);
    shows("prev_1", "Nina Vale - Paper Boats");
    choose(text("lbl_menu_previous_tracks"));
    screen("RADIOMENU");
    // The "current" label shows the title of the menu entry that opened the list.
    assertEquals(text("lbl_menu_previous_tracks"), shown("current"));
    ScrollableList list = (ScrollableList) find(current(), "list");
    assertEquals("Nina Vale - Paper Boats", ((MenuItem) list.computeX(0)).getLabelText());
  }

  @Test
  public void changeStationFromTheCustomAndThePredefinedLists() throws Exception {
    connected();
    playing();
    choose(text("lbl_menu_radio_custom"));
    screen("RADIOMENU");
    // "Workout" is the second personal station, id 11385; "Jazz lounge" below is predefined
    // station id 3.
    choose("Workout");
    request("NEXT ?type=xml&identity=" + auth.getClientId() + "&idradio=11385");
    screen("RADIO");
    shows("radio_title", "Workout");
    shows("track_title", "Pulse Unit - Ninety Nine");
    choose(text("lbl_menu_radio_predefined"));
    screen("RADIOMENU");
    choose("Jazz lounge");
    request("NEXT ?type=xml&identity=" + auth.getClientId() + "&idradio=3");
    screen("RADIO");
    shows("radio_title", "Jazz lounge");
    shows("track_title", "Theo Marsh Trio - Blue Porch");
  }

  @Test
  public void fifoFeedsThePlayerThroughTheFifoFile() throws Exception {
    // The fifo file lives under the emulator's file root and is deleted first, so its content and
    // length come only from this run.
    java.io.File fifo = new java.io.File("target/fs/e/^buffer-fifo0.mp4");
    fifo.getParentFile().mkdirs();
    fifo.delete();
    firstLaunchDone();
    auth.setSubscribed(true);
    start();
    dialog("msg_connection");
    // Set after the app has loaded its config but before SOFT1 accepts the connection, so the
    // connection that follows uses the fifo source.
    ResourceManager.getInstance().getConfig("music_radio").put("audio-source-type", "fifo");
    key(SOFT1);
    // A track enters trackHistory once it has been played through, which here means the player has
    // read the fifo file to its end.
    for (int i = 0; i < 200 && radio().trackHistory.isEmpty(); i++) {
      Thread.sleep(50);
    }
    assertEquals("the player read the file to its end", 1, radio().trackHistory.size());
    byte[] head = new byte[8];
    java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(fifo));
    in.readFully(head);
    in.close();
    // In an MP4 file, bytes 4 to 7 hold the first box type, "ftyp".
    assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
    // The file must grow past 20480 bytes, which shows writing goes on beyond the first prefetch.
    for (int i = 0; i < 200 && fifo.length() <= 20480; i++) {
      Thread.sleep(50);
    }
    assertTrue("the fifo is fed past its prefetch", fifo.length() > 20480);
  }
}

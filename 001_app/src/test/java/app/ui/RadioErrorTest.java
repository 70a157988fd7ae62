/*
 * JUnit tests that drive the radio against stub authentication and stream servers into each error
 * dialog. Each test then checks the dialog's button label or type, the RTSP request that follows,
 * or the setting that is saved.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import stubs.Emulator;
import stubs.RadioStreamServer;

/** The radio's error dialogs and their actions, and its timeouts. */
public class RadioErrorTest extends RadioTestCase {

  @Test
  public void noServerOffersToReconnect() throws Exception {
    String first = "http://127.0.0.1:" + auth.getPort() + "/first";
    // Both server URLs point at /none, so connecting from the first-launch dialog must end in the
    // error_no_server dialog with a Reconnect button.
    Emulator.property("firsturl", "http://127.0.0.1:" + auth.getPort() + "/none");
    Emulator.property("mc-url-authentication", "http://127.0.0.1:" + auth.getPort() + "/none");
    start();
    dialog("msg_first_launch");
    key(SOFT1);
    assertEquals(text("lbl_reconnect"), ((SoftButton) find(dialog("error_no_server"), "bOk")).text);
    // firsturl is pointed at /first before Reconnect is pressed. After quitting, the saved
    // authentication URL must be /auth.
    radio().settings.put("firsturl", first);
    keyQuits(SOFT1);
    assertEquals("http://127.0.0.1:" + auth.getPort() + "/auth", new StorageSettings().values.get("mc-url-authentication"));
  }

  @Test
  public void gatewayDisconnectedReconnects() throws Exception {
    connected();
    playing();
    stream.stop();
    dialog("error_gateway_disconnected");
    stream = new RadioStreamServer(0, auth);
    stream.start();
    // The reconnect must reach the new stream server, so its port is written into the radio's
    // settings before SOFT1.
    radio().settings.put("streamerPort", String.valueOf(stream.getPort()));
    key(SOFT1);
    // Reconnecting must send SETUP and then PLAY and leave no dialog open.
    request("SETUP");
    request("PLAY");
    noDialog();
  }

  @Test
  public void streamErrorIsShownAndQuits() throws Exception {
    connected();
    playing();
    // Once the station is removed from the stream server, the next RIGHT key must bring up
    // error_stream_451 as a ConfirmOkDialog whose SOFT2 quits.
    stream.removeStation(11384);
    key(RIGHT);
    assertEquals("ConfirmOkDialog", dialog("error_stream_451").dialogType);
    keyQuits(SOFT2);
  }

  @Test
  public void expiredSubscriptionStopsTheRadioAndOffersTheSubscriptionPage() throws Exception {
    connected();
    playing();
    // An expired subscription must show its dialog and send TEARDOWN before any key is pressed.
    // SOFT1 then opens /subscribe.
    auth.setExpired(true);
    dialog("error_subscription_expired");
    request("TEARDOWN");
    keyQuits(SOFT1);
    assertEquals("http://127.0.0.1:" + auth.getPort() + "/subscribe", Emulator.platformRequests.lastElement());
  }

  @Test
  public void tooLongPauseStopsTheRadio() throws Exception {
    firstLaunchDone();
    auth.setSubscribed(true);
    start();
    dialog("msg_connection");
    // too_long_pause in the music_radio table is lowered before connecting. After FIRE sends
    // PAUSE, the pause runs past the limit and must bring up a Reconnect dialog and then TEARDOWN.
    ResourceManager.getInstance().getConfig("music_radio").put("too_long_pause", "1000");
    key(SOFT1);
    playing();
    key(FIRE);
    request("PAUSE");
    assertEquals(text("lbl_reconnect"), ((SoftButton) find(dialog("error_too_long_pause"), "bOk")).text);
    request("TEARDOWN");
  }

  @Test
  public void inactivityStopsTheRadio() throws Exception {
    connected();
    playing();
    Hashtable config = ResourceManager.getInstance().getConfig("music_radio");
    try {
      // The inactivity limit is lowered, and AppConfig.loadDefaults is called after each change so
      // the new value is taken up. Dispatcher.checkActivity compares this limit each second.
      config.put("inactivityLimit", "1000");
      AppConfig.loadDefaults();
      dialog("error_too_long_inactivity");
      // The inactivity dialog must drop radioSource and send TEARDOWN.
      assertTrue(radio().radioSource == null);
      request("TEARDOWN");
    } finally {
      // ResourceManager keeps its config table cached, so the limit is restored even if the test
      // fails; otherwise later tests would see the lowered value.
      config.put("inactivityLimit", "200000");
      AppConfig.loadDefaults();
    }
  }
}

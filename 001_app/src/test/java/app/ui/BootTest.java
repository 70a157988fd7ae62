/*
 * JUnit tests that start the application in the emulator stubs and follow its first-launch dialog,
 * once by quitting and once by connecting. They drive the keys and read screens, dialogs and
 * stored settings through RadioTestCase helpers.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

import stubs.Emulator;

/** Main, UIManager and Bootloader: the boot screen, the first launch and the start after it. */
public class BootTest extends RadioTestCase {

  /**
   * The boot screen must contain a ProgressScreen, and the first-launch dialog must be a
   * ConfirmDialog.
   */
  @Test
  public void bootShowsProgressThenFirstLaunchWhoseExitQuits() throws Exception {
    start();
    ApplicationUI boot = screen("BOOT");
    boolean progress = false;
    for (Enumeration e = boot.getChildren(); e.hasMoreElements();) {
      progress |= e.nextElement() instanceof ProgressScreen;
    }
    assertTrue("progress gauge on the boot screen", progress);
    AlertScreen dialog = dialog("msg_first_launch");
    assertEquals("ConfirmDialog", dialog.dialogType);
    // SOFT2 on that dialog quits and makes no platform request.
    keyQuits(SOFT2);
    assertEquals(0, Emulator.platformRequests.size());
    // Reading a new StorageSettings checks what was saved to the record store, not what is held in
    // memory.
    assertEquals("TRUE", new StorageSettings().values.get("-isFirstStarted-"));
  }

  @Test
  public void firstLaunchConnectOpensSubscriptionPageAndNextStartShowsRadio() throws Exception {
    start();
    dialog("msg_first_launch");
    keyQuits(SOFT1);
    // SOFT1 must open the auth server's /subscribe page and save the first-start flag as "FALSE".
    assertEquals("http://127.0.0.1:" + auth.getPort() + "/subscribe", Emulator.platformRequests.lastElement());
    assertEquals("FALSE", new StorageSettings().values.get("-isFirstStarted-"));
    // With the flag saved as "FALSE", the second start shows the RADIO screen and the connection
    // dialog.
    start();
    screen("RADIO");
    assertEquals("ConfirmDialog", dialog("msg_connection").dialogType);
  }
}

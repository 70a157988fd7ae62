package app.ui;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.lorvotro.sr.Main;

import stubs.Emulator;
import stubs.RadioAuthServer;
import stubs.RadioStreamServer;

/** Starts the radio's stand-ins on free ports and the radio on the headless device; waits for its screens. */
public abstract class RadioTestCase {
  protected static final int SOFT1 = -6;
  protected static final int SOFT2 = -7;
  protected static final int UP = -1;
  protected static final int DOWN = -2;
  protected static final int LEFT = -3;
  protected static final int RIGHT = -4;
  protected static final int FIRE = -5;
  protected static final int FIVE = 53;

  @Rule
  public Timeout timeout = Timeout.seconds(60);

  protected RadioAuthServer auth;
  protected RadioStreamServer stream;
  protected MIDlet midlet;

  @Before
  public void startServers() throws Exception {
    auth = new RadioAuthServer(0);
    stream = new RadioStreamServer(0, auth);
    auth.start();
    stream.start();
    Emulator.property("firsturl", "http://127.0.0.1:" + auth.getPort() + "/first");
    Emulator.property("mc-url-authentication", "http://127.0.0.1:" + auth.getPort() + "/auth");
    Emulator.property("streamerPort", String.valueOf(stream.getPort()));
    Emulator.clearStores();
    Emulator.platformRequests.removeAllElements();
  }

  @After
  public void stopAll() throws Exception {
    if (midlet != null && !quitted()) {
      Main.quit();
      waitQuit();
    }
    // statics outlive the MIDlet in this one JVM (a device starts a new one)
    RadioWatcher.getInstance().stop();
    stream.stop();
    auth.stop();
  }

  /** As after a first launch that was answered: the next start goes to the radio. */
  protected void firstLaunchDone() {
    StorageSettings settings = new StorageSettings();
    settings.values.put("-isFirstStarted-", "FALSE");
    settings.save();
  }

  protected MIDlet start() throws Exception {
    midlet = Emulator.start(Main.class);
    return midlet;
  }

  protected static String text(String key) {
    return (String) ResourceManager.getInstance().getLocalized(key);
  }

  protected static ApplicationUI current() {
    return UIManager.getInstance().currentScreen;
  }

  protected ApplicationUI screen(String id) throws Exception {
    for (int i = 0; i < 200; i++) {
      ApplicationUI ui = current();
      if (ui != null && id.equals(ui.identifier)) {
        return ui;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("screen " + id + " not shown; current " + current());
  }

  /** Waits until the current screen's dialog of that message is shown on top, where the keys go. */
  protected AlertScreen dialog(String key) throws Exception {
    String message = text(key);
    Field overlay = Dispatcher.class.getDeclaredField("overlay");
    overlay.setAccessible(true);
    for (int i = 0; i < 200; i++) {
      ApplicationUI ui = current();
      if (ui != null && ui.dialog != null && message.equals(ui.dialog.message) && overlay.get(null) == ui.dialog) {
        return ui.dialog;
      }
      Thread.sleep(50);
    }
    ApplicationUI ui = current();
    throw new AssertionError("dialog " + key + " not shown; " + (ui == null || ui.dialog == null ? "none" : ui.dialog.message));
  }

  protected void key(int code) throws Exception {
    Emulator.key(code);
    Thread.sleep(100);
  }

  /** Presses a key that quits the radio, and waits until it has quit (no settling: the display goes with it). */
  protected void keyQuits(int code) throws Exception {
    DisplayAccess display = Emulator.display();
    display.keyPressed(code);
    display.keyReleased(code);
    waitQuit();
  }

  protected boolean quitted() {
    return MIDletBridge.getMIDletContext(midlet) == null;
  }

  protected void waitQuit() throws Exception {
    for (int i = 0; i < 200 && !quitted(); i++) {
      Thread.sleep(50);
    }
    if (!quitted()) {
      throw new AssertionError("the radio did not quit");
    }
    // statics outlive the MIDlet in this one JVM: the boot thread that the first launch held goes on once the
    // radio has quit and registers its radio again; wait until it has ended, then forget that radio
    for (int i = 0; i < 200 && booting(); i++) {
      Thread.sleep(50);
    }
    ApplicationRegistry.getInstance().reset();
  }

  /** True while a thread runs the Bootloader (one still waiting for a first launch's answer does not count). */
  private static boolean booting() {
    for (Iterator threads = Thread.getAllStackTraces().entrySet().iterator(); threads.hasNext();) {
      Map.Entry thread = (Map.Entry) threads.next();
      StackTraceElement[] stack = (StackTraceElement[]) thread.getValue();
      for (int i = 0; i < stack.length; i++) {
        if (stack[i].getClassName().startsWith("app.ui.Bootloader") && ((Thread) thread.getKey()).getState() != Thread.State.WAITING) {
          return true;
        }
      }
    }
    return false;
  }

  /** Waits until the streaming stand-in has received a request of that method. */
  protected void request(String method) throws Exception {
    for (int i = 0; i < 200; i++) {
      java.util.Vector requests = stream.getRequests();
      for (int k = 0; k < requests.size(); k++) {
        if (((String) requests.elementAt(k)).startsWith(method + " ")) {
          return;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError(method + " not received: " + stream.getRequests());
  }

  /** A later start with a subscription: the connect confirmation answered, the radio set up. */
  protected void connected() throws Exception {
    firstLaunchDone();
    auth.setSubscribed(true);
    start();
    screen("RADIO");
    dialog("msg_connection");
    key(SOFT1);
    request("PLAY");
    for (int i = 0; i < 100 && current().dialog != null; i++) {
      Thread.sleep(50);
    }
  }

  /**
   * Waits until the radio plays a described track and is done starting it (a pause before that is undone):
   * its player started, and the server got the start's last request, SYNCHRO 3000 (slow down, the buffer is full).
   */
  protected void playing() throws Exception {
    for (int i = 0; i < 200 && !started(); i++) {
      Thread.sleep(50);
    }
    if (!started()) {
      throw new AssertionError("the radio does not play: " + radio().statusMessage + " " + stream.getRequests());
    }
  }

  private boolean started() {
    return radio().isPlaying() && radio().descriptionReady && stream.getRequests().contains("SYNCHRO 3000RTSP/1.0");
  }

  /** Waits until the screen shows no dialog (a popup goes away by itself). */
  protected void noDialog() throws Exception {
    for (int i = 0; i < 200 && current().dialog != null; i++) {
      Thread.sleep(50);
    }
    if (current().dialog != null) {
      throw new AssertionError("dialog still shown: " + current().dialog.message);
    }
  }

  /** The text the current screen's widget of that identifier shows. */
  protected static String shown(String id) {
    Widget w = find(current(), id);
    return w instanceof MarqueeLabel ? ((MarqueeLabel) w).text : ((TextLabel) w).text;
  }

  protected static Widget find(Container parent, String id) {
    for (java.util.Enumeration e = parent.getChildren(); e.hasMoreElements();) {
      Widget w = (Widget) e.nextElement();
      if (id.equals(w.identifier)) {
        return w;
      }
      if (w instanceof Container && find((Container) w, id) != null) {
        return find((Container) w, id);
      }
    }
    return null;
  }

  /** Waits until the widget of that identifier shows the text. */
  protected static void shows(String id, String text) throws Exception {
    for (int i = 0; i < 200 && !text.equals(shown(id)); i++) {
      Thread.sleep(50);
    }
    org.junit.Assert.assertEquals(text, shown(id));
  }

  /** Opens the radio menu and chooses an entry (FIRE). */
  protected ScrollableList choose(String label) throws Exception {
    if (!"RADIOMENU".equals(current().identifier)) {
      key(SOFT1);
      screen("RADIOMENU");
    }
    ScrollableList list = (ScrollableList) find(current(), "list");
    for (int i = 0; i < 20 && !label.equals(((MenuItem) list.computeX(list.selectedIndex)).getLabelText()); i++) {
      key(DOWN);
    }
    org.junit.Assert.assertEquals(label, ((MenuItem) list.computeX(list.selectedIndex)).getLabelText());
    key(FIRE);
    return list;
  }

  protected Radio radio() {
    return (Radio) ApplicationRegistry.getInstance().find("RADIO");
  }
}

package app.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;

import com.lorvotro.de.Main;

import stubs.Emulator;
import stubs.StoreServer;

/** Starts the store stand-in and the store MIDlet on the emulator, and drives its keys. */
public abstract class StoreTestSupport {

  static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RETURN = -8;

  protected StoreServer server;

  /** A condition polled until it holds. */
  protected abstract static class Check {
    abstract boolean ok() throws Exception;
  }

  @Before
  public void startServer() throws Exception {
    server = new StoreServer(0);
    server.start();
    Emulator.property("de-pool-url", server.getPoolUrl());
    Emulator.platformRequests.removeAllElements();
  }

  @After
  public void stopAll() throws Exception {
    if (Main.getInstance() != null) {
      awaitKeysHandled(AppState.getInstance());
      Main.getInstance().destroyApp(true);
    }
    server.stop();
  }

  /** Starts the store as newly installed and goes past the first-catalog notice to the catalog. */
  protected void bootFresh() throws Exception {
    clearStores();
    Emulator.start(Main.class);
    assertEquals(text("first_catalog_loading"), awaitDialog().message);
    key(SOFT1);
    awaitScreen("STORAGE");
  }

  /** As on a newly installed suite: no record stores, and no registry left open over them. */
  protected static void clearStores() throws Exception {
    Prefs.getInstance().commit(true);
    Emulator.clearStores();
  }

  protected static void await(String what, Check check) throws Exception {
    long end = System.currentTimeMillis() + 15000;
    while (!check.ok()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      Thread.sleep(50);
    }
  }

  protected static BaseScreen screen() {
    Widget w = AppState.getInstance().getItem(0);
    return w instanceof BaseScreen ? (BaseScreen) w : null;
  }

  /** Waits until the screen is shown, with no dialog, and no thread is still showing a screen. */
  protected static BaseScreen awaitScreen(final String name) throws Exception {
    await("screen " + name, new Check() {
      boolean ok() {
        return screen() != null && name.equals(screen().getScreenName()) && AppState.getCurrentScreen() == null
            && !showing();
      }
    });
    Emulator.settle();
    return screen();
  }

  private static boolean showing() {
    for (Iterator i = Thread.getAllStackTraces().values().iterator(); i.hasNext();) {
      StackTraceElement[] stack = (StackTraceElement[]) i.next();
      for (int j = 0; j < stack.length; j++) {
        if (stack[j].getClassName().equals(UiManager.class.getName()) && stack[j].getMethodName().equals("showScreen")) {
          return true;
        }
      }
    }
    return false;
  }

  protected static AlertScreen awaitDialog() throws Exception {
    return awaitDialog(null);
  }

  /** Waits for a dialog other than the one given. */
  protected static AlertScreen awaitDialog(final Widget previous) throws Exception {
    await("a dialog", new Check() {
      boolean ok() {
        return AppState.getCurrentScreen() instanceof AlertScreen && AppState.getCurrentScreen() != previous;
      }
    });
    return (AlertScreen) AppState.getCurrentScreen();
  }

  protected static String text(String key) {
    return (String) AppResources.getInstance().getString((Object) key);
  }

  /** Presses and releases a key and waits until the event thread has handled both. */
  protected static void key(int code) throws Exception {
    AppState state = AppState.getInstance();
    Emulator.key(code);
    awaitKeysHandled(state);
  }

  private static void awaitKeysHandled(final AppState state) throws Exception {
    await("keys handled", new Check() {
      boolean ok() {
        return state.events.isEmpty();
      }
    });
  }

  /** The child of a container with the name. */
  protected static Widget child(Container c, String name) {
    for (int i = 0; i < c.size(); i++) {
      if (name.equals(c.getItem(i).getName())) {
        return c.getItem(i);
      }
    }
    return null;
  }

  protected static CatalogScreen catalog() throws Exception {
    final CatalogScreen c = (CatalogScreen) awaitScreen("STORAGE");
    await("catalog entries", new Check() {
      boolean ok() {
        return c.list.size() > 0 && ((WrappedLabel) child(c, "bBack")).text.length() > 0;
      }
    });
    return c;
  }

  protected static String itemText(ItemList list, int i) {
    return ((ActionButton) list.getItem(i)).label.text;
  }

  protected static String selectedText(ItemList list) {
    return itemText(list, list.selectedIndex);
  }

  /** Moves the catalog list to the entry with the text and selects it. */
  protected static void open(String text) throws Exception {
    ItemList list = catalog().list;
    int target = -1;
    for (int i = 0; i < list.size(); i++) {
      if (itemText(list, i).equals(text)) {
        target = i;
      }
    }
    assertTrue("no entry " + text, target >= 0);
    while (list.selectedIndex < target) {
      key(DOWN);
    }
    while (list.selectedIndex > target) {
      key(UP);
    }
    key(FIRE);
  }

  /** Opens the folder and plays the track, and waits for its preview. */
  protected static void play(final String folder, final String track) throws Exception {
    open(folder);
    await(folder, new Check() {
      boolean ok() throws Exception {
        return store().currentItem().text.equals(folder) && catalog().list.size() > 0;
      }
    });
    open(track);
    await(track + " playing", new Check() {
      boolean ok() {
        return screen() instanceof PlayerScreen && player().isStarted() && track.equals(player().getCurrentTrack().title);
      }
    });
  }

  protected static PreviewPlayer player() {
    return (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
  }

  protected static ServerRequest store() {
    return (ServerRequest) AppRegistry.getInstance().get("STORAGE");
  }

  /** Opens the options menu of the current screen. */
  protected static NavigableItem openMenu() throws Exception {
    key(SOFT2);
    assertTrue("menu", AppState.getCurrentWidget() instanceof NavigableItem);
    return (NavigableItem) AppState.getCurrentWidget();
  }

  /** Opens an entry of the options menu of the current screen. */
  protected static void menu(String label) throws Exception {
    NavigableItem menu = openMenu();
    int target = -1;
    for (int i = 0; i < menu.size(); i++) {
      if (label.equals(((ActionButton) menu.getItem(i)).label.text)) {
        target = i;
      }
    }
    assertTrue("no menu entry " + label, target >= 0);
    for (int i = 0; i < target; i++) {
      key(DOWN);
    }
    key(FIRE);
  }

  /** Fires the command of the given type on the current LCDUI screen, as its soft key would. */
  protected static void command(int type) throws Exception {
    Displayable d = Emulator.current();
    Method m = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
    m.setAccessible(true);
    Vector commands = (Vector) m.invoke(d, new Object[0]);
    for (int i = 0; i < commands.size(); i++) {
      Command c = (Command) commands.elementAt(i);
      if (c.getCommandType() == type) {
        Emulator.display().commandAction(c, d);
        Emulator.settle();
        return;
      }
    }
    fail("no command of type " + type);
  }

  protected static boolean destroyed() {
    return Main.getInstance() == null;
  }

  /** Presses and releases the key that ends the store and waits until it has ended. */
  protected static void keyToExit(int code) throws Exception {
    DisplayAccess display = Emulator.display();
    display.keyPressed(code);
    display.keyReleased(code);
    await("exit", new Check() {
      boolean ok() {
        return destroyed();
      }
    });
  }
}

import java.lang.reflect.Field;
import java.util.Iterator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import stubs.Emulator;

/** Test helper: GameMIDlet started on the emulator, its frame loop ended, frames and keys driven by the test. */
public class SnowGame {
  public GameMIDlet midlet;
  public GameLogicImpl logic;
  public Image screen;
  private Graphics g;
  private int grabs;

  /** Starts the game (on a newly installed suite when fresh) and waits for its menu. */
  public static SnowGame start(boolean fresh) throws Exception {
    if (fresh) {
      Emulator.clearStores();
    }
    SnowGame game = new SnowGame();
    game.midlet = (GameMIDlet) Emulator.start(GameMIDlet.class);
    game.logic = (GameLogicImpl) game.midlet.logic;
    long end = System.currentTimeMillis() + 10000;
    while (game.logic.state != GameLogicImpl.MENU && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    if (game.logic.state != GameLogicImpl.MENU) {
      throw new IllegalStateException("no menu, state " + game.logic.state);
    }
    Emulator.settle();
    game.midlet.destroyApp(true);
    while (looping()) {
      if (System.currentTimeMillis() > end) {
        throw new IllegalStateException("the frame loop goes on");
      }
      Thread.sleep(10);
    }
    game.screen = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    game.g = game.screen.getGraphics();
    return game;
  }

  /** Whether a thread is still in GameMIDlet's frame loop. */
  private static boolean looping() {
    Iterator stacks = Thread.getAllStackTraces().values().iterator();
    while (stacks.hasNext()) {
      StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
      for (int i = 0; i < stack.length; i++) {
        if (stack[i].getClassName().equals("GameMIDlet") && stack[i].getMethodName().equals("run")) {
          return true;
        }
      }
    }
    return false;
  }

  /** Starts a free run and waits for the end of its countdown. */
  public static SnowGame ride() throws Exception {
    SnowGame game = start(true);
    game.choose(GameLogicImpl.FREE_RUN);
    game.until(32, 5);
    game.dismiss();
    game.until(34, 120);
    return game;
  }

  /** Runs frames until the rider reaches x; fails after max frames. */
  public void rideTo(int x, int max) throws Exception {
    for (int i = 0; i < max && riderX() < x; i++) {
      frames(1);
    }
    if (riderX() < x) {
      throw new AssertionError("rider at " + riderX() + ", not " + x);
    }
  }

  /** Chooses a line of the menu as a user does: down to it, then select. */
  public void choose(int item) throws Exception {
    while (logic.item != item) {
      Emulator.key(-2);
    }
    Emulator.key(-5);
  }

  /** Runs n frames of 50 ms, each updated and drawn. */
  public void frames(int n) {
    for (int i = 0; i < n; i++) {
      synchronized (midlet) {
        logic.update(50);
        logic.paint(g);
      }
    }
  }

  /**
   * One frame of a rider that, 7 grabs a combo, jumps (5) whenever on the snow and grabs (1) once
   * rising in the air; then rides until the combo is paid.
   */
  public void trickFrame() throws Exception {
    Rider r = rider();
    int action = ((Integer) field(r, "actionIndex")).intValue();
    boolean rising = r.getPosition().zComp > 200;
    if (LevelManager.getPressure() == 0) {
      grabs = 0;
    }
    int key = grabs == 7 ? 0 : r.getState() == 0 ? Canvas.KEY_NUM5 : r.getState() == 1 && action == 0 && rising ? Canvas.KEY_NUM1 : 0;
    if (key == Canvas.KEY_NUM1) {
      grabs++;
    }
    if (key != 0) {
      synchronized (midlet) {
        logic.keyPressed(key);
        logic.keyReleased(key);
      }
    }
    frames(1);
  }

  public void press(int key) throws Exception {
    Emulator.display().keyPressed(key);
    Emulator.settle();
  }

  public void release(int key) throws Exception {
    Emulator.display().keyReleased(key);
    Emulator.settle();
  }

  public GameplayScreen gameplay() {
    return logic.gameplay;
  }

  public RiderListener arena() throws Exception {
    return (RiderListener) field(gameplay(), "arena");
  }

  public Rider rider() throws Exception {
    return arena().getRider();
  }

  public int riderX() throws Exception {
    return rider().getTransform().m03;
  }

  public int stage() throws Exception {
    return ((Integer) field(gameplay(), "state")).intValue();
  }

  public boolean dialog() throws Exception {
    return ((Boolean) field(gameplay(), "dialogOpen")).booleanValue();
  }

  /** Runs frames until the game state is reached; fails after max frames. */
  public void until(int gameState, int max) throws Exception {
    for (int i = 0; i < max && stage() != gameState; i++) {
      frames(1);
    }
    if (stage() != gameState) {
      throw new AssertionError("state " + stage() + ", not " + gameState);
    }
  }

  /** The text of the open message box, its lines joined by spaces. */
  public static String messageText() throws Exception {
    Field f = MessageBox.class.getDeclaredField("lines");
    f.setAccessible(true);
    java.util.Vector lines = (java.util.Vector) f.get(null);
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < lines.size(); i++) {
      b.append(' ').append(lines.elementAt(i));
    }
    return b.toString().trim();
  }

  /** Pages through the open message box with FIRE until it closes. */
  public void dismiss() throws Exception {
    for (int i = 0; i < 20 && dialog(); i++) {
      Emulator.key(-5);
    }
    if (dialog()) {
      throw new AssertionError("dialog stays open");
    }
  }

  /** Pixels of the colour rgb in the last frame drawn, within the rectangle x, y, w, h. */
  public int pixels(int rgb, int x, int y, int w, int h) {
    int[] data = new int[w * h];
    screen.getRGB(data, 0, w, x, y, w, h);
    int n = 0;
    for (int i = 0; i < data.length; i++) {
      if ((data[i] & 0xFFFFFF) == rgb) {
        n++;
      }
    }
    return n;
  }

  public static Object field(Object o, String name) throws Exception {
    Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }
}

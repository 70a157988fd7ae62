import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import stubs.Emulator;

/** Test helper: the photo app on a newly installed phone, with the test's own pictures. */
public class Pixota {

  public static final String FOLDER = "target/fs/c:/pixota/";

  /** No record stores, no model, an empty picture folder; the gateway is unreachable. */
  public static void reset() throws Exception {
    Emulator.get();
    quiet();
    Emulator.clearStores();
    Field instance = ModelFacade.class.getDeclaredField("_instance");
    instance.setAccessible(true);
    instance.set(null, null);
    delete(new File(FOLDER));
    Emulator.property("image_phone_path", "c:/pixota/");
    Emulator.property("photoalbum_url", "http://127.0.0.1:1/ugc/ugc-gateway");
  }

  /** Stops the uploads of the app started last, so that it shows nothing more. */
  public static void quiet() throws Exception {
    Field instance = ModelFacade.class.getDeclaredField("_instance");
    instance.setAccessible(true);
    ModelFacade model = (ModelFacade) instance.get(null);
    if (model != null) {
      model.pauseSync();
    }
  }

  /** The settings of a user who accepted the terms and whose service is active. */
  public static void activated() throws Exception {
    Settings settings = new Settings();
    settings.setAutoSync(true);
    settings.activated = "1";
    new DataStore().saveObject(settings, "new_settings");
  }

  /** Starts the app (a model made meanwhile by a thread of an earlier test is dropped). */
  public static PixotaMIDlet start() throws Exception {
    Field instance = ModelFacade.class.getDeclaredField("_instance");
    instance.setAccessible(true);
    instance.set(null, null);
    return (PixotaMIDlet) Emulator.start(PixotaMIDlet.class);
  }

  /** Opens the gallery from the main menu. */
  public static MediaGalleryList gallery(int pictures) throws Exception {
    waitFor(AlbumListView.class);
    select(0);
    return waitForGallery(pictures);
  }

  /** Waits for the gallery and for its pictures. */
  public static MediaGalleryList waitForGallery(int pictures) throws Exception {
    MediaGalleryList gallery = (MediaGalleryList) waitFor(MediaGalleryList.class);
    for (int i = 0; i < 250 && gallery.size() < pictures; i++) {
      Thread.sleep(20);
    }
    return gallery;
  }

  public static Displayable waitFor(Class type) throws Exception {
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
      Emulator.settle();
      if (type.isInstance(Emulator.current())) {
        return Emulator.current();
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no " + type.getName() + " shown but " + describe(Emulator.current()));
  }

  /**
   * Waits for the start flow's alert after an activation. A failed one is answered by the MIDlet's
   * own alert first, with the same text and command, that the flow's alert then replaces.
   */
  public static Displayable waitForFlowAlert() throws Exception {
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
      Emulator.settle();
      Displayable d = Emulator.current();
      if (d instanceof Form && field(d, "listener") instanceof RegistrationConfirmationFlow) {
        return d;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no alert of the start flow shown but " + describe(Emulator.current()));
  }

  static String describe(Displayable d) {
    if (d instanceof Form && ((Form) d).size() > 0 && ((Form) d).getItem(0) instanceof TextItem) {
      return d + " " + d.getTitle() + ": " + ((TextItem) ((Form) d).getItem(0)).getText();
    }
    return d == null ? "nothing" : d + " " + d.getTitle();
  }

  /** Waits until the current screen has a command with this label. */
  public static Displayable waitForCommand(String label) throws Exception {
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
      Emulator.settle();
      if (find(Emulator.current(), label) != null) {
        return Emulator.current();
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no command " + label + " on " + Emulator.current());
  }

  private static Command find(Displayable d, String label) throws Exception {
    if (d == null) {
      return null;
    }
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    Vector v = (Vector) commands.invoke(d);
    for (int i = 0; i < v.size(); i++) {
      if (((Command) v.elementAt(i)).getLabel().equals(label)) {
        return (Command) v.elementAt(i);
      }
    }
    return null;
  }

  /** Runs the current screen's command with this label, as its soft key would. */
  public static void fire(String label) throws Exception {
    Displayable d = waitForCommand(label);
    Emulator.display().commandAction(find(d, label), d);
    Emulator.settle();
  }

  /** Chooses the entry of the current list. */
  public static void select(int index) throws Exception {
    List list = (List) Emulator.current();
    list.setSelectedIndex(index, true);
    Emulator.display().commandAction(List.SELECT_COMMAND, list);
    Emulator.settle();
  }

  public static Object field(Object o, String name) throws Exception {
    Class c = o.getClass();
    while (true) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
        c = c.getSuperclass();
      }
    }
  }

  /** Writes a JPEG of noise (about 90 KB at 400 x 300) under the picture folder; returns its file: URL. */
  public static String noise(String path, int w, int h) throws Exception {
    File file = new File(FOLDER + path);
    file.getParentFile().mkdirs();
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    java.util.Random random = new java.util.Random(w * h);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        image.setRGB(x, y, random.nextInt());
      }
    }
    ImageIO.write(image, "jpg", file);
    return "file:///c:/pixota/" + path;
  }

  /** Writes a JPEG of w x h under the picture folder; returns its file: URL. */
  public static String jpeg(String path, int w, int h, long modified) throws Exception {
    File file = new File(FOLDER + path);
    file.getParentFile().mkdirs();
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | (x ^ y) & 0xff);
      }
    }
    ImageIO.write(image, "jpg", file);
    file.setLastModified(modified);
    return "file:///c:/pixota/" + path;
  }

  static void delete(File f) {
    File[] children = f.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      delete(children[i]);
    }
    f.delete();
  }
}

package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: MicroEmulator's headless device, started once, with the suite's properties and permissions. */
public class Emulator extends Common {

  public static final Vector platformRequests = new Vector();

  private static Emulator emulator;

  private Emulator(EmulatorContext context) {
    super(context);
  }

  public static synchronized Emulator get() throws Exception {
    if (emulator == null) {
      emulator = new Emulator(new EmulatorContext() {
        private DisplayComponent displayComponent = new NoUiDisplayComponent();
        private InputMethod inputMethod = new J2SEInputMethod();
        private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
          return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
          return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
          return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
          return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
          return Emulator.class.getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
          // This context only records each requested URL in platformRequests and returns false, so
          // nothing is opened and the MIDlet is told it need not exit, unlike a MIDP device, where
          // platformRequest hands the URL to the platform to open or dial.
          platformRequests.addElement(url);
          return false;
        }
      });
      List params = new ArrayList();
      params.add("--rms");
      params.add("memory");
      emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
          J2SEDevice.class);
      emulator.jad.read(new FileInputStream("suite.mf"));
      Launcher.grant(emulator.jad.getProperty("MIDlet-Permissions"));
      Launcher.mount(new File("target/fs"));
    }
    return emulator;
  }

  /** Starts a MIDlet of the suite as the launcher does, and returns it once startApp has returned. */
  public static MIDlet start(Class midletClass) throws Exception {
    Method start = Common.class.getDeclaredMethod("startMidlet", new Class[] {Class.class, org.microemu.MIDletAccess.class});
    start.setAccessible(true);
    if (start.invoke(get(), new Object[] {midletClass, MIDletBridge.getMIDletAccess()}) == null) {
      throw new IllegalStateException("MIDlet did not start: " + midletClass.getName());
    }
    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
    MIDletBridge.setCurrentMIDlet(midlet);
    return midlet;
  }

  /** Sets an app property of the suite for the MIDlets started from now on, as a JAD would. */
  public static void property(String key, String value) throws Exception {
    get().jad.getMainAttributes().putValue(key, value);
  }

  /** Deletes every record store, as on a device where the suite is newly installed. */
  public static void clearStores() throws Exception {
    get().getRecordStoreManager().deleteStores();
  }

  public static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  public static Displayable current() {
    return display().getCurrent();
  }

  /** Presses and releases a key, and waits until the display's events are handled. */
  public static void key(int keyCode) throws Exception {
    display().keyPressed(keyCode);
    display().keyReleased(keyCode);
    settle();
  }

  /** Waits until every event queued on the display so far has been handled. */
  public static void settle() throws Exception {
    final Object done = new Object();
    final boolean[] ran = new boolean[1];
    synchronized (done) {
      Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
        public void run() {
          synchronized (done) {
            ran[0] = true;
            done.notifyAll();
          }
        }
      });
      long end = System.currentTimeMillis() + 5000;
      while (!ran[0] && System.currentTimeMillis() < end) {
        done.wait(100);
      }
    }
  }
}

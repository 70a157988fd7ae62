/*
 * Stand-in for a device's installer of a trusted suite. MicroEmulator answers -1 to every
 * checkPermission, while a device grants a trusted suite what it declares in MIDlet-Permissions:
 * this launcher grants those, mounts the JSR-75 file system on a folder of the run
 * (system property stubs.fs, default target/fs), starts the stand-in servers on 127.0.0.1
 * and hands on to MicroEmulator's Main (a window, or no window with --headless). Once the suite
 * is open, it forgets the suite's URL, so that MicroEmulator starts the MIDlet chosen in its list
 * instead of opening the suite again at its first MIDlet. Once a MIDlet that ended itself is
 * destroyed, it opens the suite again after the pending display events of the list shown in its
 * place and the pending window events, with the list's events held until then so that no paint runs
 * across the reopen, as a device's application manager starts each run in a fresh VM: the list then
 * holds the suite's classes afresh, with no statics of an earlier run.
 */
package stubs;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.cldc.file.FileSystem;

public class Launcher {

  public static void main(String[] args) throws Exception {
    for (int i = 0; i < args.length; i++) {
      if (args[i].endsWith(".jar")) {
        JarFile jar = new JarFile(args[i]);
        grant(jar.getManifest().getMainAttributes().getValue("MIDlet-Permissions"));
        jar.close();
      }
    }
    mount(new File(System.getProperty("stubs.fs", "target/fs")));
    new StoreServer(StoreServer.DEFAULT_PORT).start();
    RadioAuthServer radioAuth = new RadioAuthServer(8090);
    radioAuth.start();
    new RadioStreamServer(8554, radioAuth).start();
    new PhotoServer(8480, 80).start();
    String[] all = new String[args.length + 2];
    all[0] = "--appclassloader";
    all[1] = "relaxed";
    System.arraycopy(args, 0, all, 2, args.length);
    org.microemu.app.Main.main(all);
    final Field opened = Common.class.getDeclaredField("midletClassOrUrl");
    opened.setAccessible(true);
    final MicroEmulator common = MIDletBridge.getMicroEmulator();
    final String suite = (String) opened.get(common);
    opened.set(common, null);
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Launcher.class.getClassLoader(),
        new Class[] {MicroEmulator.class}, new InvocationHandler() {
      Object destroyed;

      public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        Object result = method.invoke(common, args);
        if (method.getName().equals("notifyDestroyed")) {
          destroyed = args[0];
        } else if (method.getName().equals("destroyMIDletContext") && args[0] == destroyed) {
          destroyed = null;
          final Runnable reopen = new Runnable() {
            public void run() {
              Common.openMIDletUrlSafe(suite);
              try {
                opened.set(common, null);
              } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
              }
            }
          };
          MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(new Runnable() {
            public void run() {
              try {
                EventQueue.invokeAndWait(reopen);
              } catch (Exception e) {
                throw new RuntimeException(e);
              }
            }
          });
        }
        return result;
      }
    }));
  }

  public static void grant(String permissions) {
    if (permissions == null) {
      return;
    }
    String[] names = permissions.split(",");
    for (int i = 0; i < names.length; i++) {
      if (names[i].trim().length() > 0) {
        MIDletSystemProperties.setPermission(names[i].trim(), 1);
      }
    }
  }

  public static void mount(File root) {
    root.mkdirs();
    Map parameters = new HashMap();
    parameters.put(FileSystem.fsRootConfigProperty, root.getAbsolutePath());
    new FileSystem().registerImplementation(parameters);
  }
}

/*
 * Stand-in for a device's installer of a trusted suite. MicroEmulator answers -1 to every
 * checkPermission, while a device grants a trusted suite what it declares in MIDlet-Permissions:
 * this launcher grants those, mounts the JSR-75 file system on a folder of the run
 * (system property stubs.fs, default target/fs), starts the stand-in servers on 127.0.0.1
 * and hands on to MicroEmulator's Main
 * (a window, or no window with --headless).
 */
package stubs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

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
    StoreServer.main(new String[0]);
    new Thread() {
      public void run() {
        try {
          RadioStreamServer.main(new String[0]);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
    String[] all = new String[args.length + 2];
    all[0] = "--appclassloader";
    all[1] = "relaxed";
    System.arraycopy(args, 0, all, 2, args.length);
    org.microemu.app.Main.main(all);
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

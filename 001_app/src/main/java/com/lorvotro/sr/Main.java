/*
 * Runs the MIDlet lifecycle. The constructor starts logging and publishes the instance for the
 * static quit. startApp enables the dispatcher and shows the main menu on first start; on later
 * starts it refreshes and shows the RADIO screen if one is registered. pauseApp pauses the radio
 * and disables the dispatcher, and destroyApp resets the player, releases the radio, then tears
 * down storage, resources, events, registry, UI and dispatcher before reporting destruction.
 */
package com.lorvotro.sr;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import app.ui.ApplicationRegistry;
import app.ui.DataStorageRoot;
import app.ui.Dispatcher;
import app.ui.EventDispatcher;
import app.ui.Log;
import app.ui.MediaPlayer;
import app.ui.Radio;
import app.ui.ResourceManager;
import app.ui.UIManager;
import app.ui.Widget;

public class Main extends MIDlet {

  private static Main instance;
  /**
   * Stays 0 until the first startApp completes and is then 1, so a later startApp after a pause is
   * told apart from first launch.
   */
  private int started = 0;

  public static final Main getInstance() {
    return instance;
  }

  public Main() {
    Log.initLogging(this);
    Main.instance = this;
  }

  /**
   * Calls destroyApp(false) on the shared instance; a state-change exception is logged and printed
   * rather than passed on.
   */
  public static final void quit() {
    try {
      getInstance().destroyApp(false);
    } catch (MIDletStateChangeException mscex) {
      if (Log.isDebugOn()) {
        Log.logError("exit", mscex);
      }
      mscex.printStackTrace();
    }
  }

  public final void startApp() throws MIDletStateChangeException {
    try {
      Log.logLine("START_APP");
      Widget dispatcher = (Widget) Dispatcher.getInstance();
      dispatcher.enabled = true;
      if (started > 0) {
        Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
        if (radio != null) {
          radio.refresh();
          UIManager.getInstance().showScreen("RADIO");
        } else {
          UIManager.getInstance().showMainMenu();
        }
      } else {
        UIManager.getInstance().showMainMenu();
      }
      // Set only when the screen setup didn't throw; after an exception, started keeps its value
      // and the main menu is shown instead.
      started = 1;
    } catch (Exception ex) {
      if (Log.isDebugOn()) {
        Log.logError("startApp.Midlet", ex);
      }
      UIManager.getInstance().showMainMenu();
    }
  }

  public final void pauseApp() {
    try {
      Log.logLine("PAUSE_APP");
      Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
      if (radio != null) {
        radio.pause();
      }
      Widget dispatcher = (Widget) Dispatcher.getInstance();
      dispatcher.enabled = false;
    } catch (Exception ex) {
      if (Log.isDebugOn()) {
        Log.logError("pauseApp.Midlet", ex);
      }
    }
    // Outside the try, so the platform is told the app paused even when pausing the radio fails.
    notifyPaused();
  }

  public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    // The display is cleared first, so no screen is current while the rest is torn down.
    Display.getDisplay(this).setCurrent(null);
    Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
    MediaPlayer player = radio != null ? radio.getPlayback() : null;
    if (player != null) {
      player.resetPlayer();
    }
    if (radio != null) {
      radio.release();
    }
    DataStorageRoot.getInstance().close(true);
    DataStorageRoot.getInstance().resetInstance();
    ResourceManager.getInstance().reset();
    EventDispatcher.getInstance().destroy();
    ApplicationRegistry.getInstance().reset();
    UIManager.getInstance().reset();
    Dispatcher.getInstance().release();
    notifyDestroyed();
  }
}

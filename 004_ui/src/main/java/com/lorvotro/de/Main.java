/*
 * Acts as the MIDlet entry point and holds the single live instance in a static field. The first
 * startApp shows the skinned UI, and later calls only reactivate the app state. pauseApp pauses
 * the registered player. destroyApp stops playback, resets the shared singletons and commits the
 * preferences, and exitApp runs it before notifyDestroyed.
 */
package com.lorvotro.de;

import javax.microedition.midlet.MIDlet;

import app.de.AbstractDataStorage;
import app.de.AppRegistry;
import app.de.AppResources;
import app.de.AppState;
import app.de.Config;
import app.de.Debug;
import app.de.PlaybackTimer;
import app.de.Prefs;
import app.de.PreviewPlayer;
import app.de.ScreenStackManager;
import app.de.UiManager;

public class Main extends MIDlet {

  private static Main instance;
  private boolean started = false;

  public Main() {
    instance = this;
    Config.loadDefaults();
    Debug.init(this);
  }

  public static final Main getInstance() {
    return instance;
  }

  public static final void exitApp() {
    Main midlet = instance;
    if (midlet != null) {
      midlet.destroyApp(true);
      midlet.notifyDestroyed();
    }
  }

  public final void startApp() {
    if (!started) {
      started = true;
      // The started flag keeps a resume after pauseApp from building the UI again.
      UiManager.getInstance().showSkinned();
    } else {
      AppState.getInstance().setActive(true);
    }
  }

  public final void pauseApp() {
    PreviewPlayer player = (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
    if (player != null) {
      player.pause();
    }
  }

  public final void destroyApp(boolean unconditional) {
    // Only the current instance tears down; because instance is cleared at the end, a second
    // destroyApp on the same object returns at once.
    if (instance != this) {
      return;
    }
    PreviewPlayer player = (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
    if (player != null) {
      player.stop();
    }
    PlaybackTimer.getInstance().reset();
    AbstractDataStorage.listeners.removeAllElements();
    ScreenStackManager.getInstance().reset();
    AppRegistry.getInstance().reset();
    AppResources.getInstance().clearInstance();
    UiManager.getInstance().reset();
    AppState.getInstance().release();
    Prefs.getInstance().commit(true);
    instance = null;
  }
}

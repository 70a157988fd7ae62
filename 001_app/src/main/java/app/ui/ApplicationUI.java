/*
 * Base screen class that builds, shows and answers modal alert dialogs. createDialog compares the
 * message with a run of localized strings, and the first match picks the dialog type and the three
 * trailing string arguments for a new AlertScreen. showDialog and showDialogWithButtons do nothing
 * and return false while the dialog field is set. onResult is the default callback of those
 * dialogs: it hides or scrolls the dialog, or, for id 1000106, acts on the registered "RADIO"
 * entry according to the hidden dialog's message, possibly retrying identify and start on a new
 * thread that reports failures through showDialog. errorMessage and errorUrl are shared: an auth
 * failure with code 2 sets them, and a later confirm of that same message opens the URL.
 */
package app.ui;

import com.lorvotro.sr.Main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public abstract class ApplicationUI extends Container implements ResultCallback {
   /**
    * Screen taken from the Dispatcher by saveScreen; restoreScreen puts it back, and before any
    * saveScreen that means setting a null screen.
    */
   private Widget savedScreen;
   /**
    * Current dialog; while it is non-null showDialog does nothing. dismissDialog only hides it, so
    * it stays set until openUrl, the PopUp path or a subclass clears it.
    */
   public AlertScreen dialog;
   /**
    * Read once at class load; true only when the setting is exactly "on", and a missing setting
    * gives false because equals is called on the literal.
    */
   public static final boolean ergonomicMode = "on".equals(AppConfig.getSetting("mw-se-ergonomie"));
   /**
    * URL taken from the radio settings' "url" key on an auth failure with code 2; may be null.
    */
   public String errorUrl;
   /**
    * Message of that failure; createDialog and onResult compare against it only when it is
    * non-empty.
    */
   public String errorMessage;

   public abstract void setPage(ImageCache page);

   /**
    * Fills the given codes only into an IntListSink whose values are still null, so codes already
    * set are kept; any other widget is ignored.
    */
   public final void applyKeys(Widget ci, int[] codes) {
      if (ci instanceof IntListSink) {
         IntListSink codeSink;
         if ((codeSink = (IntListSink)ci).getValues() == null) {
            codeSink.setValues(codes);
         }

      }
   }

   public void restoreScreen() {
      Dispatcher.setScreen(this.savedScreen);
   }

   public void saveScreen() {
      this.savedScreen = Dispatcher.getScreen();
      // Clears the current screen after storing it, so nothing is shown until restoreScreen.
      Dispatcher.setScreen((Widget)null);
   }

   public final boolean showDialog(String message, String dialogType) {
      boolean showed = false;
      if (this.dialog == null) {
         this.createDialog(message, dialogType, "Default");
         this.dialog.show();
         showed = true;
         // "PopUp" dialogs block the calling thread for 2.5 s, then hide and clear the field so
         // the next showDialog can run; other types stay up with the field still set.
         if (dialogType.equals("PopUp")) {
            try {
               Thread.sleep(2500L);
               this.dismissDialog();
               this.dialog = null;
            } catch (Exception e) {
               Exception err = e;
               e.printStackTrace();
            }
         }
      }

      return showed;
   }

   /**
    * Like showDialog but with a caller-given name and no timed dismissal.
    */
   public final boolean showDialogWithButtons(String message, String dialogType, String title) {
      boolean showed = false;
      if (this.dialog == null) {
         this.createDialog(message, dialogType, title);
         this.dialog.show();
         showed = true;
      }

      return showed;
   }

   /**
    * Checks run in a fixed order and the first match decides; a message equal to none of the
    * strings gets only "lbl_exit" as its second label argument. For example, the localized
    * "error_no_server" text requested as "Default" passes every earlier check, fails the network
    * test and lands in the last else, forced to "ConfirmDialog" with "lbl_reconnect" and
    * "lbl_exit".
    */
   private void createDialog(String message, String dialogType, String name) {
      ResourceManager localizer = ResourceManager.getInstance();
      if (message == null) {
         // A null message is replaced by the localized "error_global" text.
         this.dialog = new AlertScreen(this, (String)localizer.getLocalized((Object)"error_global"), dialogType, name, "lbl_yes", "lbl_no", "lbl_information");
      } else if (localizer.getLocalized((Object)"msg_software").equals(message)) {
         this.dialog = new AlertScreen(this, message, dialogType, name, "lbl_yes", "lbl_no", "lbl_information");
      } else if (localizer.getLocalized((Object)"msg_exit").equals(message)) {
         this.dialog = new AlertScreen(this, message, dialogType, name, "lbl_exit", "lbl_back", "lbl_information");
      } else if (!this.isEmpty(this.errorMessage) && message.equals(this.errorMessage)) {
         this.dialog = new AlertScreen(this, message, dialogType, name, "lbl_yes", "lbl_no", (String)null);
      } else if (localizer.getLocalized((Object)"error_too_long_pause").equals(message)) {
         this.dialog = new AlertScreen(this, message, dialogType, name, "lbl_reconnect", "lbl_exit", (String)null);
      } else if (!localizer.getLocalized((Object)"error_no_network").equals(message) && !localizer.getLocalized((Object)"error_no_server").equals(message)) {
         // Stream, roaming and protocol errors become a "ConfirmOkDialog" whatever type was asked
         // for.
         if (!localizer.getLocalized((Object)"error_stream_451").equals(message) && !localizer.getLocalized((Object)"error_stream_501").equals(message) && !localizer.getLocalized((Object)"error_stream_connection").equals(message) && !localizer.getLocalized((Object)"error_stream_negotiation").equals(message) && !localizer.getLocalized((Object)"error_roaming").equals(message) && !localizer.getLocalized((Object)"error_wrong_protocol").equals(message)) {
            if (!localizer.getLocalized((Object)"msg_subscription_wap").equals(message) && !localizer.getLocalized((Object)"msg_music_store_wap").equals(message) && !localizer.getLocalized((Object)"msg_download_wap").equals(message)) {
               if (!localizer.getLocalized((Object)"error_subscription_expired").equals(message) && !localizer.getLocalized((Object)"error_no_subscription").equals(message) && !localizer.getLocalized((Object)"error_failed_to_identify").equals(message) && !localizer.getLocalized((Object)"error_stream_401").equals(message)) {
                  if (localizer.getLocalized((Object)"msg_connection").equals(message)) {
                     this.dialog = new AlertScreen(this, message, dialogType, name, "lbl_connect", "lbl_exit", "lbl_title_connection");
                  } else if (localizer.getLocalized((Object)"msg_first_launch").equals(message)) {
                     this.dialog = new AlertScreen(this, message, dialogType, name, "lbl_connect", "lbl_exit", "lbl_title_first_launch");
                  } else if (!localizer.getLocalized((Object)"error_corrupted_file").equals(message) && !localizer.getLocalized((Object)"error_walkman_running").equals(message)) {
                     if (localizer.getLocalized((Object)"error_security_exception").equals(message)) {
                        // The security dialog answers to its own callback instead of onResult: id
                        // 1000104 hides it and quits the application.
                        this.dialog = new AlertScreen(new ResultCallback() {
                           private final ApplicationUI app;

                           {
                              this.app = ApplicationUI.this;
                           }

                           public final void onResult(ValueSource evt, int id) {
                              if (id == 1000104) {
                                 this.app.dismissDialog();
                                 Main.quit();
                              }

                           }
                        }, message, "ConfirmDialog", name, "", "lbl_exit", (String)null);
                     } else if (!localizer.getLocalized((Object)"msg_bookmark_added").equals(message)) {
                        this.dialog = new AlertScreen(this, message, dialogType, name, (String)null, "lbl_exit", (String)null);
                     } else {
                        // The bookmark notice passes null for all three trailing arguments.
                        this.dialog = new AlertScreen(this, message, dialogType, name, (String)null, (String)null, (String)null);
                     }
                  } else {
                     // Corrupted-file and walkman-running messages are forced to "ConfirmDialog".
                     this.dialog = new AlertScreen(this, message, "ConfirmDialog", name, "lbl_reconnect", "lbl_exit", (String)null);
                  }
               } else {
                  this.dialog = new AlertScreen(this, message, dialogType, name, "lbl_connect", "lbl_exit", "lbl_information");
               }
            } else {
               this.dialog = new AlertScreen(this, message, dialogType, name, "lbl_connect", "lbl_back", "lbl_information");
            }
         } else {
            this.dialog = new AlertScreen(this, message, "ConfirmOkDialog", name, (String)null, "lbl_exit", (String)null);
         }
      } else {
         this.dialog = new AlertScreen(this, message, "ConfirmDialog", name, "lbl_reconnect", "lbl_exit", (String)null);
      }

   }

   /**
    * Hides without clearing the field, so dialog.message stays readable in onResult after this
    * call.
    */
   public void dismissDialog() {
      if (this.dialog != null) {
         this.dialog.hide();
      }

   }

   public void onResult(ValueSource evt, int id) {
      // Acts only while a dialog exists and the byte read from evt is 0.
      if (this.dialog != null && evt.readByte() == 0) {
         switch(id) {
         case 1000104:
            this.dismissDialog();
            return;
         case 1000106:
            Radio activeRadio;
            // Without a registered "RADIO" entry, id 1000106 does nothing and the dialog stays
            // shown.
            if ((activeRadio = (Radio)ApplicationRegistry.getInstance().find("RADIO")) == null) {
               return;
            }

            this.dismissDialog();
            ResourceManager localizer = ResourceManager.getInstance();
            String msg = this.dialog.message;
            // Corrupted-file and walkman-running messages only call forward, and only if the
            // player has not started.
            if (!msg.equals(localizer.getLocalized((Object)"error_corrupted_file")) && !msg.equals(localizer.getLocalized((Object)"error_walkman_running"))) {
               if (!this.isEmpty(this.errorMessage) && msg.equals(this.errorMessage)) {
                  // The application quits only when the URL was non-empty and platformRequest
                  // succeeded.
                  if (!this.isEmpty(this.errorUrl) && this.openUrl(this.errorUrl)) {
                     Main.quit();
                  }
               } else if (!msg.equals(localizer.getLocalized((Object)"error_subscription_expired")) && !msg.equals(localizer.getLocalized((Object)"error_no_subscription")) && !msg.equals(localizer.getLocalized((Object)"error_failed_to_identify")) && !msg.equals(localizer.getLocalized((Object)"error_stream_401"))) {
                  // The listed prompts need nothing more after the hide; every other message falls
                  // through to a retry of identify and start.
                  if (!msg.equals(localizer.getLocalized((Object)"msg_exit")) && !msg.equals(localizer.getLocalized((Object)"msg_first_launch")) && !msg.equals(localizer.getLocalized((Object)"msg_connection")) && !msg.equals(localizer.getLocalized((Object)"msg_download_wap")) && !msg.equals(localizer.getLocalized((Object)"msg_subscription_wap")) && !msg.equals(localizer.getLocalized((Object)"msg_music_store_wap")) && !msg.equals(localizer.getLocalized((Object)"msg_software"))) {
                     if (msg.equals(localizer.getLocalized((Object)"error_out_of_memory"))) {
                        // Out-of-memory requests a garbage collection before retrying.
                        System.gc();
                     }

                     (new Thread() {
                        private final Radio radio;
                        private final ApplicationUI app;

                        {
                           this.app = ApplicationUI.this;
                           this.radio = activeRadio;
                        }

                        public final void run() {
                           // A radio that is still negotiating is released first, so identify
                           // starts afresh.
                           if (this.radio.negotiating) {
                              this.radio.release();
                           }

                           try {
                              this.radio.identify();
                              this.radio.start();
                           } catch (AuthException e) {
                              if (e.code == 2) {
                                 // Code 2 keeps the settings URL and the message, so confirming
                                 // this dialog later goes through the errorMessage branch above.
                                 this.app.errorUrl = this.radio.settings.containsKey("url") ? (String)this.radio.settings.get("url") : null;
                                 this.app.errorMessage = e.getMessage();
                                 this.app.showDialog(this.app.errorMessage, "ConfirmDialog");
                              } else if (!e.getMessage().equals((String)ResourceManager.getInstance().getLocalized((Object)"error_roaming")) && !e.getMessage().equals((String)ResourceManager.getInstance().getLocalized((Object)"error_wrong_protocol"))) {
                                 this.app.showDialog(e.getMessage(), "ConfirmDialog");
                              } else {
                                 this.app.showDialog(e.getMessage(), "MessageDialog");
                              }
                           } catch (Exception e) {
                              // Any other failure is only logged.
                              Log.logLine("applicationUI");
                              e.printStackTrace();
                           }

                           return;
                        }
                     }).start();
                  }
               } else if (activeRadio.settings != null) {
                  // Subscription errors open the radio's "subscriptionurl" and quit if it opened;
                  // with null settings nothing happens.
                  String url = (String)activeRadio.settings.get("subscriptionurl");
                  if (!this.isEmpty(url) && this.openUrl(url)) {
                     Main.quit();
                  }
               }
               break;
            } else {
               if (!activeRadio.playerStarted) {
                  activeRadio.forward();
               }

               return;
            }
         case 1000109:
            // Ids 1000109 and 1000110 scroll the dialog content one content-pane height up or
            // down.
            this.dialog.contentPane.scrollBy(0, -this.dialog.contentPane.getHeight2());
            return;
         case 1000110:
            this.dialog.contentPane.scrollBy(0, this.dialog.contentPane.getHeight2());
            return;
         }
      }

   }

   /**
    * Clears dialog first so the error dialogs below can be shown, then hands the URL to the MIDlet
    * platform; returns true only if platformRequest threw neither caught exception.
    */
   public final boolean openUrl(String url) {
      boolean opened = false;
      this.dialog = null;

      try {
         ((MIDlet)Main.getInstance()).platformRequest(url);
         opened = true;
      } catch (SecurityException e) {
         // createDialog gives this message its own callback, which quits on id 1000104.
         this.showDialog((String)ResourceManager.getInstance().getLocalized((Object)"error_security_exception"), "ConfirmOkDialog");
      } catch (ConnectionNotFoundException e) {
         this.showDialog(e.getMessage(), "Default");
      }

      return opened;
   }

   public final boolean isEmpty(String s) {
      return s == null || s.length() == 0;
   }

   /**
    * Each array holds the one key code the Dispatcher canvas reports for the given game-action
    * constant, in the shape applyKeys expects; they are set at class initialisation, so the
    * Dispatcher's canvas must already exist by then.
    */
   public static int[] keyClear = new int[]{((Canvas)Dispatcher.getInstance().canvas).getKeyCode(8)};
   public static int[] keyUp = new int[]{((Canvas)Dispatcher.getInstance().canvas).getKeyCode(2)};
   public static int[] keyOk = new int[]{((Canvas)Dispatcher.getInstance().canvas).getKeyCode(5)};
   public static int[] keyLeft = new int[]{((Canvas)Dispatcher.getInstance().canvas).getKeyCode(1)};
   public static int[] keyRight = new int[]{((Canvas)Dispatcher.getInstance().canvas).getKeyCode(6)};
}

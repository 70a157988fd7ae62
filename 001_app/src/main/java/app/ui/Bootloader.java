/*
 * Startup screen that loads the skin, activates the catalog's radio entry and shows the home
 * screen, with a progress gauge and an exit soft button. run starts boot on a new thread. boot
 * registers UI listeners, checks storage, and either shows a first-catalog dialog or runs startUp,
 * which copies skin entries, launches the radio and shows home. On a first launch, launchRadio
 * shows a prompt and blocks that thread in waitForUser until onResult reaches wakeWaiters. The
 * storage root's "-isFirstStarted-" and "mw-session-count" values persist first-launch state and a
 * session count between runs.
 */
package app.ui;

import com.lorvotro.sr.Main;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class Bootloader extends ApplicationUI implements Runnable {
   /**
    * Volatile because it is read on the boot thread; the skin-copy loop stops once it is true.
    */
   private volatile boolean cancelled = false;
   private ProgressScreen screen;
   /**
    * Config of the entry being examined by activateRadioEntries; launchRadio hands it to the
    * radio, and handleConfirm reads its "subscriptionurl".
    */
   private Hashtable entryAttributes = null;
   private String subscriptionUrl = null;
   private ResourceManager localizer = ResourceManager.getInstance();
   /**
    * Gauge driver created in loadCatalogEntries; it is null before that, and finishProgress then
    * does nothing.
    */
   private StatusDispatcher loadingIndicator = null;
   /**
    * Set when an auth error other than code 2, roaming or wrong protocol occurs; it then stops
    * loadRadioStream from opening the subscription URL.
    */
   private boolean subscriptionFailed = false;

   /**
    * Builds the progress screen with gauge style 4 and an exit soft button that reports to this
    * object's onResult.
    */
   public Bootloader() {
      this.identifier = "BOOT";
      this.owner = new LayoutApplier();
      this.addChild(this.screen = new ProgressScreen((LayoutApplier)this.owner, ""));
      this.screen.setGaugeStyle((byte)4);
      this.addChild(new SoftButton("bExit", 2104, 104, this));
   }

   public final void setPage(ImageCache page) {
      ((LayoutApplier)this.owner).setProperties(page);
   }

   /**
    * Listeners are added before anything can fire events. With no storage root, a native alert is
    * shown for 2 s (the sleep matches its timeout) and the application quits.
    */
   public final void boot() {
      Log.logLine("BOOTLOADER.LAUNCH");
      BaseManager.addListener(UIManager.getInstance());
      this.localizer.addListener(UIManager.getInstance());
      DataStorageRoot rt = null;
      if ((rt = DataStorageRoot.getInstance()) != null) {
         Hashtable prefs = rt.settings.values;
         // The null test comes first so an absent "-isCatalogStored-" key does not throw; while
         // the music store is enabled and the catalog is not stored, boot stops after showing the
         // dialog.
         if (this.localizer.isEnabled("music_store") && (prefs.get("-isCatalogStored-") == null || !prefs.get("-isCatalogStored-").equals("TRUE"))) {
            this.showDialog((String)this.localizer.getLocalized((Object)"first_catalog_loading"), "ConfirmOkDialog");
            return;
         }

         this.startUp();
      } else {
         Display d = Display.getDisplay(Main.getInstance());
         Alert alert = new Alert("Smart Radio Alert", "Global Error", (Image)null, AlertType.ALARM);
         alert.setTimeout(2000);
         d.setCurrent(alert);

         try {
            Thread.sleep(2000L);
         } catch (InterruptedException e) {
            InterruptedException err = e;
            e.printStackTrace();
         }

         Main.quit();
      }

   }

   /**
    * Order matters: the skin loading creates loadingIndicator, which the first-launch and progress
    * paths of launchRadio use, and finishLoading shows the home screen last.
    */
   private void startUp() {
      EventDispatcher.getInstance().addListener(UIManager.getInstance());
      this.loadCatalogEntries();
      this.activateRadioEntries();
      this.finishLoading();
   }

   /**
    * Only an entry named "music_radio" whose "state" is "enable" launches the radio. Hashtable
    * keys are unique, so nbRadio ends at 0 or 1, and in the 0 case the home screen id becomes
    * "HOME".
    */
   private void activateRadioEntries() {
      Hashtable catalog = this.localizer.loadConfig();
      int nbRadio = 0;
      Enumeration enumeration = catalog.keys();

      while(enumeration.hasMoreElements()) {
         String name = (String)enumeration.nextElement();
         this.entryAttributes = this.localizer.getConfig(name);
         Object entryState = null;
         // Each entry must carry a "state" value, or equals is called on null.
         if ((entryState = this.entryAttributes.get("state")).equals("enable") && name.equals("music_radio")) {
            this.launchRadio();
            ++nbRadio;
            UIManager.getInstance().homeScreenId = "RADIO";
         }
      }

      if (nbRadio != 1) {
         UIManager.getInstance().homeScreenId = "HOME";
      }

   }

   /**
    * The gauge gets one task per image resource plus two; for example, 10 image resources make 12
    * tasks. The indicator is set as imageListener only while entries are copied.
    */
   private void loadCatalogEntries() {
      FormItems catalog = UIManager.getInstance().screen;
      catalog.clear();
      catalog.addAll(this.localizer.loadSkin());
      Hashtable entries = this.localizer.loadSkin();
      int itemLength = catalog.countImageResources();
      int i = 0;
      this.loadingIndicator = new StatusDispatcher(this.screen, itemLength + 2);
      catalog.imageListener = this.loadingIndicator;
      Enumeration enumeration = entries.keys();

      while(enumeration.hasMoreElements() && !this.cancelled) {
         String name = (String)enumeration.nextElement();
         Object obj = null;
         // Images go through putImage; any other value is stored as its toString text.
         if ((obj = entries.get(name)) instanceof Image) {
            catalog.putImage(name, (Image)obj);
         } else {
            catalog.put(name, obj.toString());
         }
      }

      catalog.imageListener = null;
   }

   private void finishLoading() {
      this.localizer.clearCaches();
      UIManager.getInstance().showHome();
   }

   /**
    * On a first launch the radio is registered before the prompt, so loadRadioStream can find
    * "RADIO", and this thread then blocks in waitForUser. The later find avoids registering it
    * twice.
    */
   private void launchRadio() {
      Radio radio = new Radio(EventDispatcher.getInstance(), this.localizer, this.localizer.getStorage("Temporary", true));
      radio.settings = this.entryAttributes;
      radio.addListener(UIManager.getInstance());
      if (this.checkFirstLaunch()) {
         if (this.entryAttributes != null) {
            this.subscriptionUrl = (String)this.entryAttributes.get("subscriptionurl");
         }

         ApplicationRegistry.getInstance().register((Nameable)radio);
         this.showDialog((String)this.localizer.getLocalized((Object)"msg_first_launch"), "ConfirmDialog");
         this.waitForUser();
      } else {
         this.finishProgress();
      }

      if (ApplicationRegistry.getInstance().find("RADIO") == null) {
         ApplicationRegistry.getInstance().register((Nameable)radio);
      }

      this.localizer.clearCaches();
   }

   /**
    * Returns true while "-isFirstStarted-" is "TRUE". Otherwise it bumps "mw-session-count" when
    * present, so "4" becomes "5" and is saved; a bad count is only logged. With no flag it writes
    * a count of "1" and the flag "TRUE", saves, and recurses once, which then returns true.
    */
   private boolean checkFirstLaunch() {
      DataStorageRoot root = DataStorageRoot.getInstance();
      StorageSettings storage = root.settings;
      Hashtable caches = storage.values;
      if (caches.containsKey("-isFirstStarted-")) {
         if (caches.get("-isFirstStarted-").equals("TRUE")) {
            return true;
         } else {
            if (caches.containsKey("mw-session-count")) {
               try {
                  int field = Integer.parseInt((String)caches.get("mw-session-count"));
                  caches.put("mw-session-count", String.valueOf(field + 1));
                  storage.save();
               } catch (Exception e) {
                  Log.logLine("launch-counter parsing error");
               }
            }

            return false;
         }
      } else {
         caches.put("mw-session-count", "1");
         caches.put("-isFirstStarted-", "TRUE");
         storage.save();
         return this.checkFirstLaunch();
      }
   }

   /**
    * Acts only when the byte read from evt is 0 and evt.getSize() is 200104.
    */
   public final void onResult(ValueSource evt, int id) {
      if (evt.readByte() == 0) {
         switch(evt.getSize()) {
         case 200104:
            if (id == 1000109) {
               this.dialog.contentPane.scrollBy(0, -this.dialog.contentPane.getHeight2());
               return;
            }

            if (id == 1000110) {
               this.dialog.contentPane.scrollBy(0, this.dialog.contentPane.getHeight2());
               return;
            }

            if (id == 1000106) {
               // Id 1000106 on anything but a "ConfirmDialog" quits the application.
               if (this.dialog == null || !this.dialog.dialogType.equals("ConfirmDialog")) {
                  Main.quit();
                  return;
               }

               this.dialog.hide();
               // Only a successful confirm completes the gauge, clears the dialog and wakes the
               // waiting boot thread; on failure the boot thread keeps waiting.
               if (this.handleConfirm()) {
                  this.finishProgress();
                  this.dialog = null;
                  this.wakeWaiters();
                  return;
               }
            } else if (id == 1000104 && this.dialog != null && this.dialog.dialogType.equals("ConfirmDialog")) {
               // Id 1000104 on the first-launch prompt leaves the flag "TRUE", so the next start
               // asks again, and wakes the boot thread; on other confirm dialogs it quits.
               if (this.dialog.message.equals(this.localizer.getLocalized((Object)"msg_first_launch"))) {
                  DataStorageRoot rt = null;
                  StorageSettings storage = (rt = DataStorageRoot.getInstance()).settings;
                  Hashtable caches = storage.values;
                  caches.put("-isFirstStarted-", "TRUE");
                  storage.save();
                  this.dialog.hide();
                  this.dialog = null;
                  this.wakeWaiters();
                  return;
               }

               Main.quit();
            }
         }
      }

   }

   /**
    * Reports each of the indicator's taskQuantity tasks as 100 of 100 so the gauge shows
    * completion.
    */
   private void finishProgress() {
      int i;
      int itemLength;
      if (this.loadingIndicator instanceof StatusDispatcher) {
         itemLength = ((StatusDispatcher)this.loadingIndicator).taskQuantity;

         for(i = 0; i < itemLength; ++i) {
            this.loadingIndicator.update(new Object(), 100, 100);
         }
      } else if (this.loadingIndicator != null) {
         this.loadingIndicator.update(new Object(), 100, 100);
      }

   }

   /**
    * Returns false only when loadRadioStream failed or a URL that had to be opened did not open.
    * An errorMessage match opens errorUrl and quits whatever the outcome; subscription errors open
    * the entry's "subscriptionurl"; network and server errors retry loadRadioStream; other
    * messages count as confirmed.
    */
   private boolean handleConfirm() {
      boolean confirmed = true;
      if (this.dialog.message.equals(this.localizer.getLocalized((Object)"msg_first_launch"))) {
         confirmed = this.loadRadioStream();
      } else if (this.isEmpty(this.errorMessage) || !this.dialog.message.equals(this.errorMessage)) {
         if (!this.dialog.message.equals((String)this.localizer.getLocalized((Object)"error_no_subscription")) && !this.dialog.message.equals((String)this.localizer.getLocalized((Object)"error_subscription_expired"))) {
            if (this.dialog.message.equals((String)this.localizer.getLocalized((Object)"error_no_network")) || this.dialog.message.equals((String)this.localizer.getLocalized((Object)"error_no_server"))) {
               confirmed = this.loadRadioStream();
            }
         } else {
            this.dialog = null;
            this.subscriptionUrl = (String)this.entryAttributes.get("subscriptionurl");
            if (!this.isEmpty(this.subscriptionUrl) && !this.openUrl(this.subscriptionUrl)) {
               confirmed = false;
            }
         }
      } else {
         this.dialog = null;
         if (!this.isEmpty(this.errorUrl) && !this.openUrl(this.errorUrl)) {
            confirmed = false;
         }

         Main.quit();
      }

      return confirmed;
   }

   /**
    * Clears the dialog so the error dialogs below can appear. A null token from authenticate
    * counts as failure; otherwise identifyWith supplies the subscription URL.
    */
   private boolean loadRadioStream() {
      boolean loaded = true;
      this.dialog = null;
      Radio radio = (Radio)ApplicationRegistry.getInstance().find("RADIO");

      try {
         String token;
         if ((token = radio.authenticate(this.loadingIndicator)) != null) {
            this.subscriptionUrl = radio.identifyWith(this.loadingIndicator);
         } else {
            loaded = false;
         }
      } catch (SecurityException e) {
         loaded = false;
         this.showDialog((String)this.localizer.getLocalized((Object)"error_security_exception"), "ConfirmOkDialog");
      } catch (AuthException e) {
         loaded = false;
         if (e.code == 2) {
            this.errorUrl = radio.settings.containsKey("url") ? (String)radio.settings.get("url") : null;
            this.errorMessage = e.getMessage();
            this.showDialog(this.errorMessage, "ConfirmDialog");
         } else if (!e.getMessage().equals((String)ResourceManager.getInstance().getLocalized((Object)"error_roaming")) && !e.getMessage().equals((String)ResourceManager.getInstance().getLocalized((Object)"error_wrong_protocol"))) {
            // These auth errors keep the first-launch flag "TRUE", so the next start runs this
            // path again.
            this.subscriptionFailed = true;
            DataStorageRoot root = DataStorageRoot.getInstance();
            StorageSettings storage = root.settings;
            Hashtable caches = storage.values;
            caches.put("-isFirstStarted-", "TRUE");
            storage.save();
            this.showDialog(e.getMessage(), "ConfirmDialog");
         } else {
            this.showDialog(e.getMessage(), "MessageDialog");
         }
      } catch (Exception e) {
         loaded = false;
         e.printStackTrace();
      }

      // The URL is opened unless subscription failed; only when it opens and loading succeeded is
      // the flag turned from "TRUE" to "FALSE", so checkFirstLaunch returns false on the next
      // start.
      if (!this.subscriptionFailed && !this.isEmpty(this.subscriptionUrl)) {
         if (!this.openUrl(this.subscriptionUrl)) {
            loaded = false;
         } else if (loaded) {
            DataStorageRoot root = DataStorageRoot.getInstance();
            StorageSettings storage = root.settings;
            Hashtable caches = storage.values;
            if (caches.containsKey("-isFirstStarted-") && caches.get("-isFirstStarted-").equals("TRUE")) {
               caches.put("-isFirstStarted-", "FALSE");
               storage.save();
            }
         }
      }

      return loaded;
   }

   // Blocks the boot thread until the first-launch dialog is answered (see wakeWaiters).
   private void waitForUser() {
      synchronized(this) {
         try {
            // Releases the monitor while waiting; returns on notifyAll from wakeWaiters or on
            // interruption.
            this.wait();
         } catch (InterruptedException e) {
            InterruptedException err = e;
            e.printStackTrace();
         }

      }
   }

   /**
    * Synchronized because notifyAll needs this object's monitor; after waking the boot thread it
    * also quits the application.
    */
   private synchronized void wakeWaiters() {
      this.notifyAll();
      Main.quit();
   }

   // Boots on a separate thread so that run() returns at once.
   public final void run() {
      (new Thread(new Runnable() {
         private final Bootloader bootloader;

         {
            this.bootloader = Bootloader.this;
         }

         public final void run() {
            this.bootloader.boot();
         }
      })).start();
   }
}

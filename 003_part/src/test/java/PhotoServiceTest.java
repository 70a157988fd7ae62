/*
 * Runs the whole app against a local photo-server double. Each test resets the phone, starts the
 * server, points the gateway and album-sync URLs at it, then plays through activation, destination
 * login, uploads, postcards, destination updates and album sync. It fires command labels and polls
 * for screens, model events and finished uploads. The tests share the server field, the events
 * vector filled by the listener added in listen(), and the singleton ModelFacade. The helpers
 * build on each other: pictures() writes two JPEGs and opens the gallery as an activated user,
 * marked() adds a PB account and marks both pictures, and upload() fills and sends the metadata
 * form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.Emulator;
import stubs.PhotoServer;
import stubs.PhotoUpload;

/** The jobs that talk to the photo servers, against the stand-in (destinations and uploads on port 80). */
public class PhotoServiceTest {

  /**
   * A new server is made before each test and stopped after it.
   */
  private PhotoServer server;
  /**
   * Event strings are added here from the model's threads and read by the test thread; Vector's
   * synchronized methods let both sides use it.
   */
  private final Vector events = new Vector();

  @Before
  public void startServer() throws Exception {
    Pixota.reset();
    server = new PhotoServer(0, 80);
    // start is retried every 100 ms while the port is still bound, for up to about 30 seconds;
    // after the 300th retry the BindException is rethrown.
    for (int i = 0; ; i++) {
      try {
        server.start();
        break;
      } catch (java.net.BindException e) {
        if (i == 300) {
          throw e;
        }
        Thread.sleep(100);
      }
    }
    // The URLs use getPort(), so the app reaches whichever port the server actually bound.
    Emulator.property("photoalbum_url", "http://127.0.0.1:" + server.getPort() + "/ugc/ugc-gateway");
    Emulator.property("album_sync_url", "http://127.0.0.1:" + server.getPort() + "/ugc/ugc-album-sync");
    // Clearing the static MSISDN lets the activation test check that the value set during this run
    // matches the one the server registered.
    ConnectionFactory.userMsisdn = null;
  }

  @After
  public void stopServer() throws Exception {
    // The last model's sync is paused before the server stops, so its uploads stop before the
    // server goes away.
    Pixota.quiet();
    server.stop();
  }

  /** Records the model's events from now on. */
  private ModelFacade listen() {
    ModelFacade model = ModelFacade.getInstance();
    model.addListener(new ModelListener() {
      public void onModelEvent(BaseFacade source, String type, Object data) {
        // An event of type "authentication" with the String data "60" is stored as "authentication
        // 60"; data that is not a String is left out.
        events.addElement(type + (data instanceof String ? " " + data : ""));
      }
    });
    return model;
  }

  private void waitForEvent(String event) throws Exception {
    // The wait lasts at most 500 × 20 ms, about 10 s, and the failure message lists every event
    // recorded.
    for (int i = 0; i < 500 && !events.contains(event); i++) {
      Thread.sleep(20);
    }
    assertTrue(event + " in " + events, events.contains(event));
  }

  private PhotoUpload waitForUpload(int index) throws Exception {
    for (int i = 0; i < 500; i++) {
      Vector uploads = server.getUploads();
      // The index is the order in which uploads reached the server, and only a complete one
      // counts, so an interrupted upload at that index keeps the wait going.
      if (uploads.size() > index && ((PhotoUpload) uploads.elementAt(index)).isComplete()) {
        return (PhotoUpload) uploads.elementAt(index);
      }
      Thread.sleep(20);
    }
    throw new AssertionError("upload " + index + " not complete: " + server.getUploads());
  }

  /** Waits until the app has taken the server's last answer: the picture is uploaded (23) and unmarked. */
  private void waitForUploaded(ModelFacade model, String media) throws Exception {
    // The loop gives up silently after about 5 s, and the callers' own assertions report the
    // failure; both the status 23 and the unmark must be seen.
    for (int i = 0; i < 250 && (model.getMediaStatus(media) != 23 || model.isMarked(media)); i++) {
      Thread.sleep(20);
    }
  }

  @Test
  public void activationOnFirstUseWithItsConfirmation() throws Exception {
    server.setSubscribed(true);
    Pixota.start();
    Pixota.fire("Accept");
    Pixota.fire(Strings.get(115));
    Pixota.fire(Strings.get(262));
    Pixota.waitFor(AlbumListView.class);
    assertTrue(ModelFacade.getInstance().isActivated());
    // Exactly one client must be registered, and it must be the MSISDN the app stored while
    // activating.
    assertEquals(1, server.getRegisteredClients().size());
    assertEquals(server.getRegisteredClients().elementAt(0), ConnectionFactory.userMsisdn);
  }

  @Test
  public void unsubscribedUserIsNotActivated() throws Exception {
    Pixota.start();
    Pixota.fire("Accept");
    Pixota.fire(Strings.get(115));
    // describe joins the title and the first text item with ": ", so element 1 of the split is the
    // alert's message.
    assertEquals(Strings.get(66), Pixota.describe(Pixota.waitForFlowAlert()).split(": ")[1]);
    Pixota.fire(Strings.get(242));
    Pixota.waitFor(AlbumListView.class);
    assertFalse(ModelFacade.getInstance().isActivated());
    assertEquals(0, server.getRegisteredClients().size());
  }

  @Test
  public void roamingForbiddenOrAllowedAtActivation() throws Exception {
    server.setSubscribed(true);
    server.setRoaming(true);
    Pixota.start();
    Pixota.fire("Accept");
    Pixota.fire(Strings.get(115));
    // While roaming, activation stops on a screen whose description ends with string 138, and the
    // app stays unactivated.
    assertTrue(Pixota.describe(Pixota.waitForCommand(Strings.get(242))).endsWith(Strings.get(138)));
    assertFalse(ModelFacade.getInstance().isActivated());

    // reset points photoalbum_url at the unreachable port 1, so the gateway URL is set again here.
    Pixota.reset();
    Emulator.property("photoalbum_url", "http://127.0.0.1:" + server.getPort() + "/ugc/ugc-gateway");
    Settings settings = new Settings();
    settings.setAutoSync(true);
    settings.setCountry("UK");
    settings.setLocale("en");
    // The saved settings and the destination config below use the record names the app reads at
    // start, so the restart skips the first-use steps.
    new DataStore().saveObject(settings, "new_settings");
    DestinationConfig allowed = new DestinationConfig();
    // The UK config resource is parsed with roamingForbidden switched to false, so the roaming
    // server no longer blocks activation.
    allowed.parseConfig(new java.io.ByteArrayInputStream(read("/destinationConfig_UK.xml")
        .replaceAll("roamingForbidden=\"true\"", "roamingForbidden=\"false\"").getBytes()), "UK");
    new DataStore().saveObject(allowed, "destination_configuration");
    Pixota.start();
    Pixota.fire(Strings.get(244));
    Pixota.fire(Strings.get(262));
    Pixota.waitFor(AlbumListView.class);
    assertTrue(ModelFacade.getInstance().isActivated());
  }

  private static String read(String resource) throws Exception {
    return new String(IoUtil.readAll(PhotoServiceTest.class.getResourceAsStream(resource)), "UTF-8");
  }

  /** Logs in to PB with the stored account, through the gallery's controller. */
  private void login(PhotoalbumController album, String password, String event) throws Exception {
    Destination pb = ModelFacade.getInstance().getDestination("PB");
    pb.setUsername("ann");
    // The password is stored in its encrypted form, the same form the controller's decryptPassword
    // reads back.
    pb.setPassword(PhotoalbumController.encryptPassword(password));
    // Events are cleared before authenticating, so waitForEvent only sees the event from this
    // attempt.
    events.removeAllElements();
    album.authenticateDestination();
    waitForEvent(event);
  }

  @Test
  public void destinationAuthenticationSucceedsFailsIsDeniedOrRefusedWhileRoaming() throws Exception {
    server.setSubscribed(true);
    server.addAccount("PB", "ann", "secret");
    Pixota.activated();
    Pixota.start();
    MediaGalleryList gallery = Pixota.gallery(0);
    PhotoalbumController album = (PhotoalbumController) gallery.app;
    ModelFacade model = listen();
    login(album, "secret", "authentication 60");
    // After the first login the stored password still decrypts to "secret".
    assertEquals("secret", PhotoalbumController.decryptPassword(model.getDestination("PB").getPassword()));
    login(album, "wrong", "authentication 61");
    // A wrong password clears the username and shows an AlertScreen.
    assertEquals("", model.getDestination("PB").getUsername());
    Pixota.waitFor(AlertScreen.class);
    // The last two logins use the right password, but first with the account denied on the server
    // and then with roaming on, and each waits for its own event.
    server.denyAccount("PB", "ann");
    login(album, "secret", "authentication 63");
    server.setRoaming(true);
    login(album, "secret", "authentication 62");
  }

  /** An activated user with big.jpg and small.jpg, in the gallery. */
  private void pictures() throws Exception {
    server.setSubscribed(true);
    // big.jpg is 400 × 300 noise, and small.jpg is 60 × 40 with a fixed modification time;
    // gallery(2) waits until both are listed.
    Pixota.noise("Pictures/big.jpg", 400, 300);
    Pixota.jpeg("Pictures/small.jpg", 60, 40, 1000L);
    Pixota.activated();
    Pixota.start();
    Pixota.gallery(2);
  }

  /** An activated, logged-in user with big.jpg and small.jpg marked, in the gallery. */
  private ModelFacade marked() throws Exception {
    // The account is added before pictures() starts the app, so the server already knows it.
    server.addAccount("PB", "ann", "secret");
    pictures();
    ModelFacade model = listen();
    model.getDestination("PB").setUsername("ann");
    model.getDestination("PB").setPassword(PhotoalbumController.encryptPassword("secret"));
    model.markMedia(BIG);
    model.markMedia(SMALL);
    return model;
  }

  /**
   * These URLs match what noise and jpeg return for the same paths under c:/pixota.
   */
  static final String BIG = "file:///c:/pixota/Pictures/big.jpg";
  static final String SMALL = "file:///c:/pixota/Pictures/small.jpg";

  /** Opens the upload form, sets a title and a tag and sends. */
  private void upload() throws Exception {
    Pixota.fire(Strings.get(248));
    MetaDataForm form = (MetaDataForm) Pixota.waitFor(MetaDataForm.class);
    ((EditField) form.getItem(form.metaDataIndex("title"))).setText("Big <&> one");
    form.setTagValue((ItemContainer) form.getItem(form.metaDataIndex("people")), 1, "Ann");
    Pixota.fire(Strings.get(240));
  }

  private byte[] file(String name) throws Exception {
    // Reads the file the app uploaded from the emulator's folder, for a byte-for-byte comparison
    // with what the server stored.
    return java.nio.file.Files.readAllBytes(new java.io.File(Pixota.FOLDER + "Pictures/" + name).toPath());
  }

  @Test
  public void uploadsTheMarkedPicturesWithTheirMetadata() throws Exception {
    ModelFacade model = marked();
    upload();
    PhotoUpload big = waitForUpload(0);
    PhotoUpload small = waitForUpload(1);
    assertEquals("PB", big.getDestinationId());
    assertEquals("Big <&> one", big.getElement("title"));
    assertEquals("Ann", big.getTag("people"));
    assertTrue(java.util.Arrays.equals(file("big.jpg"), big.getImage()));
    assertTrue(java.util.Arrays.equals(file("small.jpg"), small.getImage()));
    waitForUploaded(model, SMALL);
    // Both pictures end with status 23, and BIG is no longer marked.
    assertEquals(23, model.getMediaStatus(BIG));
    assertEquals(23, model.getMediaStatus(SMALL));
    assertFalse(model.isMarked(BIG));
    assertTrue(events.contains("photoalbum_progress"));
  }

  @Test
  public void interruptedUploadResumesFromTheServersOffsetOnRetryAndOnTheNextStart() throws Exception {
    ModelFacade model = marked();
    model.unmarkMedia(SMALL);
    // The server cuts the connection partway through; the check below accepts any count received
    // between 1 and 29999 bytes.
    server.interruptUploadAt(30000);
    upload();
    waitForEvent("connection_failure");
    AlertForm failure = (AlertForm) Pixota.waitFor(AlertForm.class);
    assertEquals(Strings.get(16), failure.getTitle());
    int received = ((PhotoUpload) server.getUploads().elementAt(0)).getReceived();
    assertTrue(received > 0 && received < 30000);
    // After the retry, the full file arrives and the server still lists one upload, so the
    // transfer continued from the server's offset instead of starting a new one.
    Pixota.fire(Strings.get(96));
    assertTrue(java.util.Arrays.equals(file("big.jpg"), waitForUpload(0).getImage()));
    assertEquals(1, server.getUploads().size());
    waitForUploaded(model, BIG);

    model.markMedia(SMALL);
    // Second case: SMALL fails almost at once, its state is stored with storeMediaDetails2, and
    // the restarted app must finish it as the second upload on the server.
    server.interruptUploadAt(1);
    events.removeAllElements();
    Pixota.fire(Strings.get(248));
    Pixota.waitFor(MetaDataForm.class);
    Pixota.fire(Strings.get(240));
    waitForEvent("connection_failure");
    model.storeMediaDetails2();
    Pixota.start();
    Pixota.waitFor(AlbumListView.class);
    assertTrue(java.util.Arrays.equals(file("small.jpg"), waitForUpload(1).getImage()));
    assertEquals(2, server.getUploads().size());
  }

  @Test
  public void uploadsLeftPendingRunAfterTheStartThatActivates() throws Exception {
    // This user is not activated: the first-use activation fails because the server has no
    // subscription, and its alert is dismissed.
    Pixota.noise("Pictures/big.jpg", 400, 300);
    Pixota.start();
    Pixota.fire("Accept");
    Pixota.fire(Strings.get(115));
    Pixota.waitForFlowAlert();
    Pixota.fire(Strings.get(242));
    Pixota.gallery(1);
    ModelFacade model = listen();
    model.selectDestination("PI");
    model.markMedia(BIG);
    // The upload to PI fails with subscription_failure and is stored; after the server subscribes,
    // the next start activates and then sends it to PI.
    model.startUploadPhotoalbumEntities();
    waitForEvent("subscription_failure");
    model.storeMediaDetails2();
    server.setSubscribed(true);
    Pixota.start();
    Pixota.fire(Strings.get(262));
    assertEquals("PI", waitForUpload(0).getDestinationId());
  }

  @Test
  public void eachRequestUploadsEachPictureOnce() throws Exception {
    ModelFacade model = marked();
    model.unmarkMedia(SMALL);
    // While sync is paused, the same marked picture is requested twice; after resuming, the server
    // must get it only once.
    model.pauseSync();
    upload();
    Pixota.waitFor(MediaGalleryList.class);
    upload();
    Pixota.waitFor(MediaGalleryList.class);
    model.resumeSync();
    waitForUpload(0);
    waitForUploaded(model, BIG);
    model.markMedia(BIG);
    upload();
    waitForUpload(1);
    // Waits until the sync manager is idle, so that any extra upload would have arrived before the
    // count is checked.
    for (int i = 0; i < 250 && model.getSyncManager().isEnabled(); i++) {
      Thread.sleep(20);
    }
    assertEquals(2, server.getUploads().size());
    assertFalse(events.toString(), events.contains("connection_failure"));
  }

  @Test
  public void pausedUploadsWaitAndCancelledOnesAreDropped() throws Exception {
    ModelFacade model = marked();
    model.pauseSync();
    upload();
    Pixota.waitFor(MediaGalleryList.class);
    // 300 ms with nothing on the server shows that a paused request does not start.
    Thread.sleep(300);
    assertEquals(0, server.getUploads().size());
    // Command 273 lets both waiting pictures upload.
    Pixota.fire(Strings.get(273));
    waitForUpload(1);
    waitForUploaded(model, SMALL);

    model.markMedia(BIG);
    model.pauseSync();
    Pixota.fire(Strings.get(248));
    Pixota.waitFor(MetaDataForm.class);
    Pixota.fire(Strings.get(240));
    Pixota.waitFor(MediaGalleryList.class);
    // The paused request keeps the sync manager enabled until command 274 turns it off; after
    // resuming, no third upload arrives, so the request was dropped.
    assertTrue(model.getSyncManager().isEnabled());
    Pixota.fire(Strings.get(274));
    assertFalse(model.getSyncManager().isEnabled());
    model.resumeSync();
    Thread.sleep(300);
    assertEquals(2, server.getUploads().size());
  }

  @Test
  public void serverAlertsSubscriptionConnectionAndNetwork() throws Exception {
    ModelFacade model = marked();
    server.setSubscribed(false);
    upload();
    waitForEvent("subscription_failure");
    // The subscription failure shows an alert titled with string 185 that carries command 243.
    assertEquals(Strings.get(185), Pixota.waitFor(AlertForm.class).getTitle());
    Pixota.waitForCommand(Strings.get(243));

    SyncManager sync = model.getSyncManager();
    // Events are fed straight to the sync manager with null source and data; the 700 event shows a
    // form whose first text is string 6.
    sync.onEvent(null, 700, null);
    assertEquals(Strings.get(6), ((TextItem) ((Form) Pixota.waitForCommand(Strings.get(240))).getItem(0)).getText());
    sync.onEvent(null, 900, null);
    waitForEvent("connection_resume");
    // A second 900 event must not add another connection_resume.
    sync.onEvent(null, 900, null);
    assertEquals("only the first start after no network", events.indexOf("connection_resume"), events.lastIndexOf("connection_resume"));
  }

  private String text(int item) throws Exception {
    FormItem field = ((Form) Emulator.current()).getItem(item);
    // The item may be an edit field or plain text, and both expose getText.
    return field instanceof EditField ? ((EditField) field).getText() : ((TextItem) field).getText();
  }

  /** Opens a postcard of the gallery's picture at index; returns the compose form. */
  private Form postcard(int index) throws Exception {
    MediaGalleryList gallery = Pixota.waitForGallery(2);
    gallery.setFocusIndex(index);
    // Command 271 on the focused picture opens the compose form, which waitForCommand recognises
    // by its 240 command.
    Pixota.fire(Strings.get(271));
    return (Form) Pixota.waitForCommand(Strings.get(240));
  }

  private void composeAndChooseTheme(Form compose) throws Exception {
    ((EditField) compose.getItem(1)).setText("Greetings");
    ((EditField) compose.getItem(3)).setText("Wish you were here");
    ((EditField) compose.getItem(5)).setText("Ann");
    Pixota.fire(Strings.get(240));
    SettingsScreen themes = (SettingsScreen) Pixota.waitFor(SettingsScreen.class);
    // One RIGHT press must leave theme index 2, which the upload later reports as the tag theme
    // "2".
    themes.handleKey(-4, javax.microedition.lcdui.Canvas.RIGHT);
    assertEquals(2, ((ThemePreview) themes.getItem(0)).getSelectedThemeIndex());
    Pixota.fire(Strings.get(240));
  }

  @Test
  public void postcardOfASmallPictureIsRefusedAndComposingCanBeLeft() throws Exception {
    pictures();
    postcard(1);
    // The picture at gallery index 1 gets a form whose first text is string 4 instead of the
    // compose form.
    assertEquals(Strings.get(4), text(0));
    Pixota.fire(Strings.get(240));
    postcard(0);
    Pixota.fire(Strings.get(241));
    Pixota.waitForGallery(2);
    // Leaving the compose form with 241 returns to the gallery, and nothing has been uploaded.
    assertEquals(0, server.getUploads().size());
  }

  @Test
  public void postcardIsAddressedValidatedConfirmedWithItsPriceAndSent() throws Exception {
    pictures();
    ModelFacade model = listen();
    model.selectDestination("PI");
    composeAndChooseTheme(postcard(0));
    Form address = (Form) Pixota.waitForCommand(Strings.get(240));
    // Confirming the address form before any field is filled shows string 36.
    address.setFocusIndex(3);
    Pixota.fire(Strings.get(240));
    assertEquals(Strings.get(36), text(0));
    Pixota.fire(Strings.get(240));
    // nanoTime makes the name unique, so the contact check below can only match the entry saved by
    // this run.
    String name = "Bob " + System.nanoTime();
    String[] fields = {name, "1 High Street", "BN1 1AA", "Brighton", "UK"};
    // The five address values go into the edit fields at items 3, 5, 7, 9 and 11.
    for (int i = 0; i < fields.length; i++) {
      ((EditField) address.getItem(3 + 2 * i)).setText(fields[i]);
    }
    address.setFocusIndex(3);
    Pixota.fire(Strings.get(240));
    assertEquals(Strings.get(205), text(0));
    Pixota.fire(Strings.get(244));
    Form confirm = (Form) Pixota.waitForCommand(Strings.get(255));
    // The confirmation's second item is string 1 formatted with the price "0.50", followed by a
    // period.
    assertEquals(Strings.get(1, "0.50") + ".", ((TextItem) confirm.getItem(1)).getText());
    assertTrue(model.getContactNames2().contains(name));
    Pixota.fire(Strings.get(255));
    PhotoUpload card = waitForUpload(0);
    // The card goes to PC, although PI was the selected destination.
    assertEquals("PC", card.getDestinationId());
    assertEquals("Greetings", card.getElement("title"));
    assertEquals("Wish you were here", card.getElement("description"));
    assertEquals("Ann", card.getTag("from"));
    assertEquals(name, card.getTag("recipient"));
    assertEquals("BN1 1AA", card.getTag("postcode"));
    assertEquals("2", card.getTag("theme"));
    assertTrue(java.util.Arrays.equals(file("big.jpg"), card.getImage()));
    Pixota.fire(Strings.get(244));
    composeAndChooseTheme((Form) Pixota.waitForCommand(Strings.get(240)));
    // A second postcard opens with the recipient's name already filled in.
    assertEquals(name, text(3));
  }

  @Test
  public void postcardAddressComesFromThePhonebook() throws Exception {
    pictures();
    ModelFacade model = ModelFacade.getInstance();
    Address known = new Address();
    known.setRecipient("Cy " + System.nanoTime());
    known.setStreet("2 Low Road");
    known.setPostalCode("EH1 1BB");
    known.setCity("Edinburgh");
    known.setCountry("UK");
    model.saveContact(known, false);
    composeAndChooseTheme(postcard(0));
    Form address = (Form) Pixota.waitForCommand(Strings.get(240));
    // Confirming the empty address opens the list of saved contacts.
    Pixota.fire(Strings.get(240));
    // Waits until a screen other than the address form is shown, that is a non-empty Form whose
    // first item is text, meaning the contact list.
    for (int i = 0; i < 250 && (Emulator.current() == address || !(Emulator.current() instanceof Form)
        || ((Form) Emulator.current()).size() == 0 || !(((Form) Emulator.current()).getItem(0) instanceof TextItem)); i++) {
      Thread.sleep(20);
    }
    Form contacts = (Form) Pixota.waitForCommand(Strings.get(240));
    for (int i = 0; i < contacts.size(); i++) {
      if (known.getRecipient().equals(((TextItem) contacts.getItem(i)).getText())) {
        contacts.setFocusIndex(i);
      }
    }
    Pixota.fire(Strings.get(240));
    // The address form counts as filled once item 9 reads Edinburgh.
    for (int i = 0; i < 250 && !(((Form) Emulator.current()).size() > 9 && "Edinburgh".equals(text(9))); i++) {
      Thread.sleep(20);
    }
    assertEquals(known.getRecipient(), text(3));
    assertEquals("2 Low Road", text(5));
    ((Form) Emulator.current()).setFocusIndex(3);
    Pixota.fire(Strings.get(240));
    Pixota.waitForCommand(Strings.get(255));
  }

  @Test
  public void destinationUpdateListsTheNewDestinations() throws Exception {
    server.setSubscribed(true);
    // The server offers a new destination NB, which the update from the menus must add.
    server.addDestination("NB", "NewBlog", 1);
    Pixota.activated();
    Pixota.start();
    Pixota.waitFor(AlbumListView.class);
    Pixota.select(1);
    Pixota.waitFor(AlbumListView.class);
    Pixota.select(3);
    AlertForm summary = (AlertForm) Pixota.waitFor(AlertForm.class);
    assertEquals(Strings.get(231), summary.getTitle());
    // The summary titled string 231 lists the new destination as "- NewBlog <" followed by string
    // 215 and ">".
    assertTrue(text(0).indexOf("- NewBlog <" + Strings.get(215) + ">") > 0);
    ModelFacade model = ModelFacade.getInstance();
    assertEquals("NewBlog", model.getDestinationName("NB"));
    // The model's destination config must now carry the server's config version.
    assertEquals(server.getConfigVersion(), model.getDestinationConfig().getVersion());
    Pixota.fire(Strings.get(240));
    Pixota.waitFor(AlbumListView.class);

    Pixota.start();
    Pixota.waitFor(AlbumListView.class);
    Pixota.select(1);
    Pixota.waitFor(AlbumListView.class);
    Pixota.select(3);
    // The same update on the next start shows string 298 instead of a summary.
    assertEquals(Strings.get(298), ((AlertScreen) Pixota.waitFor(AlertScreen.class)).getString());
  }

  @Test
  public void albumsMadeOfflineAreSynchronized() throws Exception {
    server.setSubscribed(true);
    server.addAlbum("Trip", "public");
    Pixota.activated();
    Pixota.start();
    Pixota.waitFor(AlbumListView.class);
    Pixota.select(2);
    // The album made through command 300 is listed alone until command 301 syncs it; the loop then
    // waits until the list has at least two entries.
    Pixota.fire(Strings.get(300));
    ((javax.microedition.lcdui.TextBox) Pixota.waitFor(javax.microedition.lcdui.TextBox.class)).setString("Holiday");
    Pixota.fire(Strings.get(240));
    AlbumListView albums = (AlbumListView) Pixota.waitForCommand(Strings.get(301));
    assertEquals(1, albums.size());
    Pixota.fire(Strings.get(301));
    for (int i = 0; i < 250 && (!(Emulator.current() instanceof AlbumListView) || ((AlbumListView) Emulator.current()).size() < 2); i++) {
      Thread.sleep(20);
    }
    ModelFacade model = ModelFacade.getInstance();
    model.addAlbum2("Beach", "public");
    // An album added straight to the model is synced as well, so the phone's map ends with three
    // albums.
    model.syncAlbums();
    java.util.Hashtable phone = model.loadAlbumMap();
    assertEquals(3, phone.size());
    for (int i = 1; i < 3; i++) {
      // Each server album from position 1 on, made from the phone, must be in the phone's map
      // under element 0, with element 1 as its name.
      String[] album = (String[]) server.getAlbums().elementAt(i);
      assertEquals(album[1], ((ActionPayload) phone.get(album[0])).getName());
    }
  }

  @Test
  public void backgroundWhileUploadingAndResetAfterAFailure() throws Exception {
    ModelFacade model = marked();
    model.pauseSync();
    model.startUploadPhotoalbumEntities();
    Pixota.fire(Strings.get(83));
    Pixota.waitFor(AlbumListView.class);
    Pixota.fire(Strings.get(252));
    Pixota.fire(Strings.get(142));
    Pixota.waitFor(AlbumListView.class);
    Pixota.select(0);
    Pixota.waitForGallery(2);
    // resetSync leaves the sync manager disabled.
    model.resetSync();
    assertFalse(model.getSyncManager().isEnabled());

    model.unmarkMedia(SMALL);
    model.resumeSync();
    // The upload of BIG fails after the first byte; once the alert is answered with 115, BIG is
    // marked again and its upload still completes on the server.
    server.interruptUploadAt(1);
    upload();
    waitForEvent("connection_failure");
    Pixota.waitFor(AlertForm.class);
    Pixota.fire(Strings.get(115));
    Pixota.waitFor(AlbumListView.class);
    assertTrue("the picture whose upload failed is marked again", model.isMarked(BIG));
    waitForUpload(0);
  }
}

/*
 * Tests DestinationConfig parsing from an XML resource and from inline XML, media-folder loading
 * from a comma-ended folder list, the DataStore round trip of the media map, and the password
 * encryption helpers. Most tests call Pixota.reset() first so that state from earlier tests does
 * not leak in. The assertions compare whole lists through Arrays.asList(...).toString(), so the
 * order of ids matters as well as their content.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.junit.Test;

public class PixotaRulesTest {

  @Test
  public void destinationConfigurationOfACountryAndLanguage() throws Exception {
    Pixota.reset();
    DestinationConfig config = new DestinationConfig();
    // The second argument picks the country entry to read, and it matches the name of the
    // resource.
    config.parseConfig(getClass().getResourceAsStream("/destinationConfig_UK.xml"), "UK");
    assertEquals("[PB, PI, EP, PC]", java.util.Arrays.asList(config.getDestinationIds()).toString());
    assertEquals("http://127.0.0.1", config.getUrlBase());
    // The getter is static, yet its value is the parsed base URL followed by /ugc.
    assertEquals("http://127.0.0.1/ugc", DestinationConfig.getFullUrlPattern());
    assertTrue(config.isRoamingForbidden());
    assertEquals("[1, 2, 3, 4]", java.util.Arrays.asList(config.getThemes()).toString());
    // Slots hold three of the four destination ids, so PC is a destination without a slot.
    assertEquals("[PB, PI, EP]", java.util.Arrays.asList(config.getSlots()).toString());
    Destination pb = config.findDestination("PB");
    assertEquals(2, pb.getAuthType());
    assertEquals("/ugc-upload", pb.getPath());
    assertEquals("Who can see", pb.getMetaData().getFooter());
    assertEquals("private", pb.getMetaData().getEntries()[1].getId());
    assertEquals("add person", pb.getMetaData().getItems()[0].getActionLabel());
    assertEquals("0.50", config.findDestination("PC").getPrice());

    // A configuration with no content leaves the four destinations read earlier in place.
    config.parseConfig(new ByteArrayInputStream("<configuration/>".getBytes()), "UK");
    assertEquals(4, config.getDestinationIds().length);
    // This version 2.0 document lists PB, which is already known, and NEW, which is not.
    config.parseConfig(new ByteArrayInputStream(("<configuration><version>2.0</version><country id=\"UK\" targets=\"PB,NEW,__,__\" "
        + "fixedIndex=\"3\"/><targets lang=\"en\"><target id=\"PB\" name=\"x\" authType=\"1\"/><target id=\"NEW\" "
        + "name=\"New\" authType=\"1\"/></targets></configuration>").getBytes()), "UK");
    // Only the id that was not there before is reported as new.
    assertEquals("[NEW]", java.util.Arrays.asList(config.getNewDestinationIds2()).toString());
    // PB keeps its earlier name, although the new document names it "x".
    assertEquals("PhotoBlog", config.findDestination("PB").getName());
  }

  @Test
  public void mediaFoldersListEndsWithAComma() throws Exception {
    GalleryTest.open();
    ModelFacade model = ModelFacade.getInstance();
    // The cache is cleared by reflection before each load, so loadMediaFiles scans the folders
    // again instead of returning the previous list.
    java.lang.reflect.Field cache = ModelFacade.class.getDeclaredField("_mediaFileCache");
    cache.setAccessible(true);
    cache.set(model, null);
    // The counts depend on the files that GalleryTest.open sets up; the trailing comma must not
    // add an extra, empty folder.
    assertEquals(3, model.loadMediaFiles("Pictures/,Images/,").size());
    cache.set(model, null);
    assertEquals(1, model.loadMediaFiles("Images/,").size());
  }

  @Test
  public void mediaMapKeepsMarksTitlesAndUploads() throws Exception {
    Pixota.reset();
    MediaDescriptor md = new MediaDescriptor();
    md.setLocator("file:///c:/pixota/x.jpg");
    md.setMarked(true);
    md.setTitle("Sea");
    md.setStatus(22);
    md.getValueSet().setDestinationId("PB");
    md.getValueSet().setUploadId("17");
    md.getValueSet().getValues().setVisibilities(new String[] {"public"});
    Hashtable map = new Hashtable();
    map.put(md.getLocator(), md);
    // A second DataStore instance reads the map back, so the values must come from storage and not
    // from the object that was stored.
    new DataStore().storeMap(map);
    MediaDescriptor read = (MediaDescriptor) new DataStore().loadMediaMap().get(md.getLocator());
    assertTrue(read.isMarked());
    assertEquals("Sea", read.getTitle());
    assertEquals(22, read.getStatus());
    assertEquals("17", read.getValueSet().getUploadId());
    assertTrue(read.getValueSet().isPending());
    assertEquals("public", read.getValueSet().getValues().getVisibilities()[0]);
  }

  @Test
  public void passwordsAreEncryptedBothWays() {
    // Non-ASCII letters and a space check that the text survives the round trip intact.
    String once = PhotoalbumController.encryptPassword("pa\u00df w\u00f6rd");
    String twice = PhotoalbumController.encryptPassword("pa\u00df w\u00f6rd");
    // The same input encrypts differently on each call, yet both results decrypt to the original.
    assertFalse(once.equals(twice));
    assertEquals("pa\u00df w\u00f6rd", PhotoalbumController.decryptPassword(once));
    assertEquals("pa\u00df w\u00f6rd", PhotoalbumController.decryptPassword(twice));
    assertEquals("12345678", PhotoalbumController.decryptPassword(PhotoalbumController.encryptPassword("12345678")));
    // Input that cannot be decrypted yields an empty string rather than an exception.
    assertEquals("", PhotoalbumController.decryptPassword("not a password"));
    assertEquals("", PhotoalbumController.encryptPassword(""));
  }
}

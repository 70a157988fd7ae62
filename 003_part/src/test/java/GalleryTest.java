/*
 * Tests the gallery end to end on the emulator stubs. Each test rebuilds the same folder through
 * open(), then drives the app with commands named by their texts, key presses and waits, checking
 * names, sort orders, marks, deletion, grid layout and the picture viewer. names() turns the
 * gallery into a short string such as "cba", so one assert compares a whole order. The polling
 * loops wait because thumbnails, previews and rescans arrive asynchronously.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import stubs.Emulator;

public class GalleryTest {

  static final String A = "file:///c:/pixota/Pictures/a.jpg";
  static final String B = "file:///c:/pixota/Pictures/2007/b.JPG";
  static final String C = "file:///c:/pixota/Images/c.jpg";

  /** a.jpg (oldest, landscape), b.JPG (portrait, in a subfolder), c.jpg (newest), and a text file. */
  static MediaGalleryList open() throws Exception {
    Pixota.reset();
    Pixota.jpeg("Pictures/a.jpg", 320, 240, 1000000L);
    Pixota.jpeg("Pictures/2007/b.JPG", 240, 320, 2000000L);
    Pixota.jpeg("Images/c.jpg", 100, 80, 3000000L);
    new FileOutputStream(new File(Pixota.FOLDER + "Images/notes.txt")).close();
    Pixota.activated();
    Pixota.start();
    // Waits for a gallery of three items, so the text file is expected to be left out.
    return Pixota.gallery(3);
  }

  static String names(MediaGalleryList gallery) {
    StringBuffer names = new StringBuffer();
    for (int i = 0; i < gallery.size(); i++) {
      String name = ((MediaItem) gallery.getItem(i)).getName();
      // Keeps the part between the last slash and the last dot. For example, ".../2007/b.JPG"
      // becomes "b".
      names.append(name.substring(name.lastIndexOf('/') + 1, name.lastIndexOf('.')));
    }
    return names.toString();
  }

  @Test
  public void listsTheJpegsOfTheMediaFoldersNewestFirstWithThumbnails() throws Exception {
    MediaGalleryList gallery = open();
    // The newest is first: c (timestamp 3000000), then b, then a, including the picture in the
    // subfolder.
    assertEquals("cba", names(gallery));
    Object thumbnail = null;
    // Polls for up to 5 seconds, because the first item's image field is filled in later.
    for (long end = System.currentTimeMillis() + 5000; thumbnail == null && System.currentTimeMillis() < end; ) {
      Emulator.settle();
      thumbnail = Pixota.field(gallery.getItem(0), "image");
      Thread.sleep(20);
    }
    assertNotNull(thumbnail);
    assertEquals(PixotaMIDlet.thumbWidth, ((Image) thumbnail).getWidth());
  }

  @Test
  public void sortsByEachOrder() throws Exception {
    open();
    // Marks a.jpg before the orders are tried. The expected strings are the results for order
    // indices 0 to 4.
    ModelFacade.getInstance().markMedia(A);
    String[] expected = {"bca", "bac", "bca", "cba", "abc"};
    for (int order = 0; order < 5; order++) {
      Pixota.fire(Strings.get(269));
      Pixota.waitFor(AlbumListView.class);
      Pixota.select(order);
      assertEquals(expected[order], names(Pixota.waitForGallery(3)));
      // Choosing order n is expected to store 500 + n as the sync code.
      assertEquals(500 + order, ModelFacade.getInstance().getSyncCode());
    }
  }

  @Test
  public void marksUnmarksAndUnmarksAll() throws Exception {
    MediaGalleryList gallery = open();
    ModelFacade model = ModelFacade.getInstance();
    // The first focused item is c.jpg, so marking marks C. Once something is marked, command 248
    // becomes available.
    Pixota.fire(Strings.get(265));
    assertTrue(model.isMarked(C));
    assertNotNull(Pixota.waitForCommand(Strings.get(248)));
    // DOWN moves the focus to b.jpg, which is then marked (two marked) and unmarked by command
    // 266.
    gallery.handleKey(-2, javax.microedition.lcdui.Canvas.DOWN);
    Pixota.fire(Strings.get(265));
    assertEquals(2, model.countMarked());
    Pixota.fire(Strings.get(266));
    assertFalse(model.isMarked(B));
    Pixota.fire(Strings.get(267));
    assertEquals(0, model.countMarked());
    assertEquals(0, model.getMarkedMediaEntries().size());
  }

  @Test
  public void deletesThePictureFromTheFolderAndTheGallery() throws Exception {
    open();
    // Deletes the focused item, c.jpg. The retry loop allows for the gallery being rebuilt more
    // than once before it settles at two items.
    Pixota.fire(Strings.get(268));
    MediaGalleryList gallery = Pixota.waitForGallery(2);
    for (int i = 0; i < 100 && gallery.size() != 2; i++) {
      gallery = Pixota.waitForGallery(2);
    }
    assertEquals("ba", names(gallery));
    assertFalse(new File(Pixota.FOLDER + "Images/c.jpg").exists());
  }

  @Test
  public void gridViewPutsThePicturesInCells() throws Exception {
    MediaGalleryList gallery = open();
    Pixota.fire(Strings.get(270));
    // In grid mode, item 2 at top 0 shows the first three items share a row. The item height is
    // expected to be the thumbnail width plus 4.
    gallery.container.measure(gallery.getWidth(), gallery.getHeight());
    assertEquals(0, gallery.container.getItemTop(2));
    assertEquals(PixotaMIDlet.thumbWidth + 4, gallery.container.getItem(1).itemHeight);
    // A second toggle returns to the list, where item 2 sits below item 1.
    Pixota.fire(Strings.get(270));
    gallery.container.measure(gallery.getWidth(), gallery.getHeight());
    assertTrue(gallery.container.getItemTop(2) > gallery.container.getItemTop(1));
  }

  /** Presses the key on the viewer and waits for the viewer of the picture. */
  private PictureViewCanvas step(int key, String picture) throws Exception {
    // Key 0 means waiting without a key press. The loop returns only once the viewer shows the
    // expected path and has a preview.
    if (key != 0) {
      Emulator.key(key);
    }
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
      Emulator.settle();
      if (Emulator.current() instanceof PictureViewCanvas) {
        PictureViewCanvas viewer = (PictureViewCanvas) Emulator.current();
        if (picture.equals(viewer.getPath()) && viewer.getPreview() != null) {
          return viewer;
        }
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no viewer of " + picture);
  }

  @Test
  public void viewerFitsRotatesAndStepsThroughThePictures() throws Exception {
    open();
    Pixota.fire(Strings.get(168));
    PictureViewCanvas viewer = step(0, C);
    Image preview = viewer.getPreview();
    // The first preview, of c.jpg, must fit within 85 percent of the screen in each dimension.
    assertTrue(preview.getWidth() <= viewer.getWidth() * 85 / 100 && preview.getHeight() <= viewer.getHeight() * 85 / 100);
    // Key -4 moves from c to b in the gallery order c, b, a.
    PictureViewCanvas portrait = step(-4, B);
    Image turned = portrait.getPreview();
    int[] left = new int[1];
    int[] right = new int[1];
    // Samples the pixels 2 and 3 pixels in from the left and right edges at mid-height. A green
    // difference above 150, together with a preview wider than tall, counts as the picture being
    // turned.
    turned.getRGB(left, 0, 1, 2, turned.getHeight() / 2, 1, 1);
    turned.getRGB(right, 0, 1, turned.getWidth() - 3, turned.getHeight() / 2, 1, 1);
    boolean greenAcross = Math.abs((left[0] >> 8 & 0xff) - (right[0] >> 8 & 0xff)) > 150;
    // Turning is expected exactly when the screen is at least as wide as it is tall.
    assertEquals("a portrait picture is turned on a screen that is not taller than wide",
        portrait.getWidth() >= portrait.getHeight(), greenAcross && turned.getWidth() > turned.getHeight());
    // Key -3 steps back from b to c, then from c to a, so stepping back from the first picture
    // wraps to the last.
    step(-3, C);
    step(-3, A);
    // Command 241 leaves the viewer, and the test waits for the gallery to return.
    Pixota.fire(Strings.get(241));
    Pixota.waitFor(MediaGalleryList.class);
  }
}

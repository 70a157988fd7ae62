/*
 * Tests the upload metadata form by driving it the way a user would, with focus changes, key
 * presses and command labels. Each test builds the form from the gallery with two marked pictures.
 * The open helper sets the settings mode before the form exists, so each test picks how values
 * carry over. The type helper goes through the phone's TextBox and waits for the form to come
 * back, so later steps see the committed text. The tests check field defaults, tag lists, stepping
 * between pictures, values remembered per destination after saveChanges, and that the last field
 * is scrolled into view and painted focused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import stubs.Emulator;

public class MetaDataFormTest {

  /** The upload form of the marked pictures c.jpg and b.JPG. */
  private MetaDataForm open(int stickyMode) throws Exception {
    GalleryTest.open();
    ModelFacade model = ModelFacade.getInstance();
    // The mode is written before the form is opened, so the form is built under it; the tests use
    // 201 and 202.
    model.getSettings().mode = stickyMode;
    // Marking C before B matches what the first test expects: the form opens on c.jpg, and RIGHT
    // steps to b.JPG.
    model.markMedia(GalleryTest.C);
    model.markMedia(GalleryTest.B);
    Pixota.fire(Strings.get(248));
    return (MetaDataForm) Pixota.waitFor(MetaDataForm.class);
  }

  private FormItem field(MetaDataForm form, String name) {
    return form.getItem(form.metaDataIndex(name));
  }

  /** Focuses the field and edits it in the phone's text editor. */
  private void type(MetaDataForm form, FormItem field, String text) throws Exception {
    // Focus is set by the item's position in the container, which is not the same number as its
    // metadata index.
    form.setFocusIndex(form.container.indexOf(field));
    form.handleKey(-5, Canvas.FIRE);
    ((TextBox) Pixota.waitFor(TextBox.class)).setString(text);
    Pixota.fire(Strings.get(240));
    // Waiting for the form to reappear makes sure the TextBox value is applied before the next
    // edit.
    Pixota.waitFor(MetaDataForm.class);
  }

  @Test
  public void fieldsTagsAndSteppingThroughTheMarkedPictures() throws Exception {
    MetaDataForm form = open(201);
    EditField title = (EditField) field(form, "title");
    assertEquals("c.jpg", title.getText());
    type(form, title, "Sunset");
    type(form, field(form, "description"), "At the sea");

    DestinationChoice visibility = (DestinationChoice) field(form, "visibilities");
    form.setFocusIndex(form.container.indexOf(visibility));
    // FIRE opens the choice, DOWN moves one entry, and FIRE confirms, so the selection ends on
    // index 1.
    form.handleKey(-5, Canvas.FIRE);
    form.handleKey(-2, Canvas.DOWN);
    form.handleKey(-5, Canvas.FIRE);
    assertEquals(1, visibility.getSelectedIndex());

    ItemContainer people = (ItemContainer) field(form, "people");
    form.setFocusIndex(form.container.indexOf(people));
    Pixota.fire(Strings.get(258));
    ((TextBox) Pixota.waitFor(TextBox.class)).setString("Ann");
    Pixota.fire(Strings.get(240));
    Pixota.waitFor(MetaDataForm.class);
    Pixota.fire(Strings.get(258));
    ((TextBox) Pixota.waitFor(TextBox.class)).setString("Bob");
    Pixota.fire(Strings.get(240));
    Pixota.waitFor(MetaDataForm.class);
    // After Ann and Bob are added, the container holds 4 items, two more than before any entry was
    // added.
    assertEquals(4, people.size());
    // Command 260 on the focused tag list removes one item, leaving Ann at position 1 and 3 items
    // in all.
    Pixota.fire(Strings.get(260));
    assertEquals("Ann", ((EditField) people.getItem(1)).getText());
    assertEquals(3, people.size());

    form.setFocusIndex(form.container.indexOf(form.getItem(1)));
    // RIGHT shows the next marked picture, whose title defaults to its file name; LEFT then
    // returns to c.jpg with the typed "Sunset" still there.
    form.handleKey(-4, Canvas.RIGHT);
    assertEquals("b.JPG", ((EditField) field(form, "title")).getText());
    form.handleKey(-3, Canvas.LEFT);
    assertEquals("Sunset", ((EditField) field(form, "title")).getText());

    form.setFocusIndex(form.container.indexOf(people));
    // Command 261 takes the list from 3 items to 2.
    Pixota.fire(Strings.get(261));
    assertEquals(2, people.size());
  }

  @Test
  public void previousValuesStayPerDestination() throws Exception {
    MetaDataForm form = open(202);
    ((EditField) field(form, "description")).setText("Holidays");
    ((DestinationChoice) field(form, "visibilities")).setSelected(1, true);
    ItemContainer places = (ItemContainer) field(form, "places");
    // setTagValue fills position 1 of the places list directly, without going through the text
    // editor.
    form.setTagValue(places, 1, "Brighton");
    form.saveChanges();
    ModelFacade model = ModelFacade.getInstance();
    Credentials values = model.getDestinationAccount(model.getCurrentDestination().getId());
    assertEquals("Holidays", values.getDescription());
    assertEquals("private", values.getVisibilities()[0]);
    assertEquals("places", values.getTags()[0].getName());
    assertEquals("Brighton", values.getTags()[0].getValues()[0]);

    // A new form built from the same marked entries must show the saved values, so they come from
    // the stored account and not from the old form's items.
    MetaDataForm again = new MetaDataForm(Strings.get(281), form.controller,
        model.getMarkedMediaEntries());
    assertEquals("Holidays", ((EditField) again.getItem(again.metaDataIndex("description"))).getText());
    assertEquals(1, ((DestinationChoice) again.getItem(again.metaDataIndex("visibilities"))).getSelectedIndex());
    ItemContainer restored = (ItemContainer) again.getItem(again.metaDataIndex("places"));
    assertEquals("Brighton", ((EditField) restored.getItem(1)).getText());
    model.selectDestination("PI");
    // The other destination's account has an empty description, so the saved values belong only to
    // the destination that was current.
    assertTrue(model.getDestinationAccount("PI").getDescription().length() == 0);
  }

  @Test
  public void theLastFieldComesIntoViewAndIsDrawn() throws Exception {
    MetaDataForm form = open(201);
    ItemContainer places = (ItemContainer) field(form, "places");
    // Up to 10 DOWN presses are sent, stopping as soon as the places list has focus.
    for (int i = 0; i < 10 && form.getCurrentItem() != places; i++) {
      Emulator.key(-2);
    }
    Image screen = Image.createImage(form.getWidth(), form.getHeight());
    form.paint(screen.getGraphics());
    int[] row = new int[form.getWidth()];
    int focusedRows = 0;
    for (int y = 0; y < form.getHeight(); y++) {
      screen.getRGB(row, 0, row.length, 0, y, row.length, 1);
      for (int x = 0; x < row.length; x++) {
        // Masking with 0xffffff drops the alpha byte before comparing with the focus colour, and
        // the break counts each row at most once.
        if ((row[x] & 0xffffff) == Layout.FOCUS_COLOR) {
          focusedRows++;
          break;
        }
      }
    }
    // The number of rows with focus colour must equal the height of the last item of places, so
    // that item is drawn at its full height and not clipped.
    assertEquals(places.getItem(places.size() - 1).itemHeight, focusedRows);
  }
}

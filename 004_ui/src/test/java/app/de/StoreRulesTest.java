/*
 * Tests the storage layer directly, without booting the UI. Catalog XML is parsed into a
 * DataStorage tree, written through RecordStorage and read back folder by folder. Billing XML
 * becomes a Catalog that carries a message, a dialog name and choices. ChunkedRecordStorage splits
 * data over several record stores, finds it again through its index store, and removes it on
 * reopen. Each test starts from empty record stores.
 */
package app.de;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import stubs.Emulator;

public class StoreRulesTest {

  @Before
  public void emptyStores() throws Exception {
    // Emulator.get() runs first so the emulator exists before its stores are cleared.
    Emulator.get();
    Emulator.clearStores();
  }

  /**
   * Parses UTF-8 bytes with a root DataStorage as the current item. The listener writes into a
   * one-element array, because the anonymous class can only write through a final reference. The
   * result is read right after update(), so this relies on update() reporting before it returns;
   * without a report it returns null.
   */
  private static DataStorage parse(RecordStore rs, String xml) throws Exception {
    CatalogParserCommand parser = new CatalogParserCommand(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    final DataStorage[] result = new DataStorage[1];
    parser.currentItem = new DataStorage(rs, new MenuItem(0, "root", (byte) 1, false, 0));
    parser.setListener(new XmlCallback() {
      public void onResult(Object r, String name) {
        result[0] = (DataStorage) r;
      }
    });
    parser.update();
    return result[0];
  }

  @Test
  public void aParsedCatalogIsStoredAndReadBackFolderByFolder() throws Exception {
    RecordStore rs = RecordStore.openRecordStore("CatalogRule", true);
    DataStorage root = parse(rs, "<catalog><updated items=\"4\" date=\"d1\"/><billing buy_msg=\"true\"/>"
        + "<item id=\"10\" type=\"1\" text=\"Rock\" img_id=\"101\" simg_id=\"102\">"
        + "<item id=\"1001\" type=\"0\" text=\"A - One\" img_id=\"9001\"/>"
        + "<item id=\"1002\" type=\"0\" text=\"B - Two\" sel=\"0\"/></item>"
        + "<item id=\"2001\" type=\"0\" text=\"C - Three\"/></catalog>");
    // The billing attribute ends up in the root values, and only the two top-level items are root
    // children.
    assertEquals("true", root.values.get("buy_msg"));
    assertEquals(2, root.getChildren().size());
    root.size();
    RecordStorage index = new RecordStorage(rs);
    index.putEntry("NAME", root);
    // indexId is taken from index.size() after putEntry, and restore reads the index back with
    // that id.
    int indexId = index.size();

    DataStorage back = (DataStorage) ((RecordStorage) new RecordStorage(rs).restore(indexId)).getEntry("NAME");
    Vector top = back.getChildren();
    assertEquals("Rock", ((MenuItem) top.elementAt(0)).text);
    assertEquals(101, ((MenuItem) top.elementAt(0)).imageId);
    assertEquals("C - Three", ((MenuItem) top.elementAt(1)).text);
    assertEquals("d1", back.values.get("date"));
    // Folders are looked up by their Integer id, here 10 for Rock.
    DataStorage rock = (DataStorage) back.getEntry(new Integer(10));
    Vector tracks = rock.getChildren();
    assertEquals(2, tracks.size());
    assertEquals(0, ((MenuItem) tracks.elementAt(0)).itemType);
    // The track without sel is visible, and the one with sel="0" is hidden.
    assertTrue(((MenuItem) tracks.elementAt(0)).visible);
    assertFalse(((MenuItem) tracks.elementAt(1)).visible);
    rock.clearState();
    // After clearState, the hidden track is still the second child.
    assertEquals("B - Two", ((MenuItem) rock.getChildren().elementAt(1)).text);
  }

  /**
   * Uses the same one-element capture pattern as parse, so update() must report before it returns.
   */
  private static Catalog billing(String xml) throws Exception {
    BillingResponseParser parser = new BillingResponseParser(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    final Catalog[] result = new Catalog[1];
    parser.setListener(new XmlCallback() {
      public void onResult(Object r, String name) {
        result[0] = (Catalog) r;
      }
    });
    parser.update();
    return result[0];
  }

  @Test
  public void aBillingAnswerGivesItsMessageDialogTypeAndChoices() throws Exception {
    Catalog c = billing("<discovery><msg text=\"Buy it?\" type=\"1\" url=\"http://h/confirm\" browserhandover=\"false\"/>"
        + "<multichoice text=\"SMS\" url=\"http://h/sms\" browserhandover=\"false\"/>"
        + "<multichoice text=\"Web\" url=\"http://h/web\" browserhandover=\"true\"/></discovery>");
    assertEquals("Buy it?", c.text);
    // The msg url becomes the title. Type 1 gives ConfirmDialog, type 0 gives ConfirmOkDialog, and
    // a non-numeric type also gives ConfirmDialog.
    assertEquals("http://h/confirm", c.title);
    assertEquals("ConfirmDialog", c.getDialogName());
    assertEquals(2, c.items.size());
    assertFalse(((BillingItem) c.items.elementAt(0)).external);
    // browserhandover true marks a choice as external and keeps its url.
    assertTrue(((BillingItem) c.items.elementAt(1)).external);
    assertEquals("http://h/web", ((BillingItem) c.items.elementAt(1)).url);
    c = billing("<discovery><msg text=\"Done\" type=\"0\"/></discovery>");
    assertEquals("ConfirmOkDialog", c.getDialogName());
    // Without a url the title is null, and without multichoice elements the item list is empty.
    assertNull(c.title);
    assertEquals(0, c.items.size());
    assertEquals("ConfirmDialog", billing("<discovery><msg text=\"?\" type=\"x\"/></discovery>").getDialogName());
  }

  @Test
  public void chunkedDataIsSplitIntoStoresAndFoundAgainByItsIndex() throws Exception {
    RecordStore indexStore = RecordStore.openRecordStore("ChunkRule", true);
    byte[] data = new byte[25];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) i;
    }
    // With a chunk size of 10, the 25 bytes cannot fit into one chunk, and a store named 7
    // Track-02 holds one record.
    ChunkedRecordStorage chunks = new ChunkedRecordStorage("ChunkRule", indexStore, 10);
    assertTrue(chunks.saveChunked("7 Track", data));
    assertEquals(1, RecordStore.openRecordStore("7 Track-02", false).getNumRecords());
    // A fresh instance on the same index store reads the bytes back, so the index store alone is
    // enough to find the chunks.
    assertArrayEquals(data, new ChunkedRecordStorage("ChunkRule", indexStore, 10).loadChunked("7 Track"));
    // An unknown name loads as null.
    assertNull(chunks.loadChunked("8 Track"));
    // reopen() deletes every store whose name starts with 7 Track, after which loading it returns
    // null.
    chunks.reopen();
    String[] names = RecordStore.listRecordStores();
    for (int i = 0; i < names.length; i++) {
      assertFalse(names[i], names[i].startsWith("7 Track"));
    }
    assertNull(chunks.loadChunked("7 Track"));
  }
}

/*
 * Search screen that sends a query request, parses a successful response into a freshly emptied
 * record store and shows it as the current result list. performSearch fetches the data and decodes
 * it through a storage decoder, whose callback swaps in the new result tree. It then hands the
 * image ids collected by CatalogParserCommand to AppResources and clears them. Failed statuses are
 * turned into localized messages by reportError.
 */
package app.de;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class DiscoveryEngine extends NavigableScreen {
  private RecordStore store;
  public String query = "";
  /**
   * Status of the last request; starts at -5, which performSearch never reports as an error.
   */
  public int lastStatus = -5;

  public DiscoveryEngine(ScreenStackManager manager,
                         AppResources strings,
                         ResultList resultList) {
    super(manager, strings, resultList);
    store = openStore(store);
  }

  public String validateQuery(String query) {
    String errorMessage = null;
    // E.g. " ab " trims to 2 characters and gets the error text; null means the query is accepted.
    if (query.trim().length() < 3) {
      errorMessage = (String) resources.getString((Object) "error_search_morechars");
    }
    return errorMessage;
  }

  public int performSearch(String query, byte[] data) {
    HttpResponse r = resources.fetchResource(query, data, null, true, 0);
    byte[] body = (byte[]) r.body;
    lastStatus = r.statusCode;
    // Only statuses 200 to 298 with a non-empty body are parsed.
    if ((body != null) && (body.length > 0)
        && (lastStatus > 199) && (lastStatus < 299)) {
      // Recreating the store discards the previous search results before the new ones are written.
      store = openStore(store);
      closeCurrent();
      ByteArrayInputStream stream = new ByteArrayInputStream(body);
      try {
        Updatable instance = DecoderFactory.createDecoder(DecoderFactory.
            STORAGE, stream);
        // The root node takes its title from the query field, not from the request argument.
        DecoderFactory.setDataStorage(instance, new DataStorage(store,
            new MenuItem(0, this.query, (byte) 1, false, 0)));
        instance.setListener(new XmlCallback() {
          public void onResult(Object result, String message) {
            clearHistory();
            resultList = (ResultList) (current = (DataStorage) result);
            try {
              current.childCount = ((DataStorage) resultList).size();
              refresh();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
        instance.update();
        AppResources.getInstance().updateBanners(CatalogParserCommand.imageIds,
                                              false);

        // imageIds is static and shared, so clearing it keeps this search's ids out of the next
        // one.
        CatalogParserCommand.imageIds.removeAllElements();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        ImageUtil.closeInputStream(stream);
      }
    } else if ( (body == null) && (lastStatus != -5) && (lastStatus != -2)) {
      // error
      reportError(lastStatus);
    } else if ( (body != null) && (body.length == 0)) {
      // An empty body is returned as -11 without showing an error.
      lastStatus = -11;
    }
    return lastStatus;
  }

  public String getName() {
    return "DISCOVERY_ENGINE";
  }

  /**
   * Closes the given store, deletes the named store (ignoring failure, e.g. when none exists) and
   * opens an empty one; if opening fails, the argument is returned as is.
   */
  public static final RecordStore openStore(RecordStore recordStore) {
    if (recordStore != null) {
      try {
        recordStore.closeRecordStore();
      } catch (RecordStoreException e) {
        e.printStackTrace();
      }
    }
    try {
      RecordStore.deleteRecordStore("DISCOVERY_ENGINE");
    } catch (RecordStoreException e) {
    }
    try {
      recordStore = RecordStore.openRecordStore("DISCOVERY_ENGINE",
          true);
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
    return recordStore;
  }

  private void reportError(int value) {
    String errorText = null;
    if (value == 404) {
      errorText = (String) resources.getString((Object) "error_no_server");
    } else if (value == -1) {
      errorText = (String) resources.getString((Object) "error_global");
    } else if (value == -11) {
      errorText = (String) AppResources.getInstance().getString(
          (Object) "error_search_noresults");
    } else if (value <= -2) {
      errorText = (String) resources.getString((Object) "error_no_network");
    }
    RuntimeException error = new RuntimeException(errorText);
    notifyError(errorText, new ErrorInfo(this, error,
                                           describeError(error, "info")));
  }
}

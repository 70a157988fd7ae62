/*
 * Deletes the given records from their record stores, opening each named store once and caching it
 * by name, then closes every opened store and deletes those left with no records.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RmsCleaner
{
  public final void cleanup(Vector records)
  {
    Hashtable stores = new Hashtable();
    for (Enumeration enm = records.elements(); enm.hasMoreElements(); ) {
      RmsItem item = (RmsItem)enm.nextElement();
      RecordStore store;
      // A store that fails to open isn't cached, so a later item with the same name tries to open
      // it again.
      if (!stores.containsKey(item.name))
      {
        
        store = RecordStoreUtils.openStore(item.name);
        if (store != null) {
          stores.put(item.name, store);
        }
      }
      store = (RecordStore)stores.get(item.name);
      RecordStoreUtils.deleteRecord(store, item.recordId);
    }

    for (Enumeration enm = stores.keys(); enm.hasMoreElements(); ) {
      String key = (String)enm.nextElement();
      RecordStore store = (RecordStore)stores.get(key);
      int count = RecordStoreUtils.getRecordCount(store);
      boolean tobeDeleted = (count <= 0) && (count != -1); // a count of -1 keeps the store


      // A record store can't be deleted while it is open, so it is closed before deleteStore is
      // called by name.
      RecordStoreUtils.closeStore(store);
      if (tobeDeleted)
        RecordStoreUtils.deleteStore(key);
    }
  }
}

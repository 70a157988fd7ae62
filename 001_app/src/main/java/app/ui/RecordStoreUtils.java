/*
 * Static helpers around the MIDP RecordStore API. They print exceptions instead of throwing them,
 * so callers detect failure by return values.
 */
package app.ui;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreUtils
{
	private RecordStoreUtils()
	{
	}

	/**
	 * The true flag creates the store if it does not exist. Failure is reported by returning null.
	 */
	public static final RecordStore openStore(String name)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore( name, true );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rs;
	}

	public static final void closeStore(RecordStore rs)
	{
		if( rs != null )
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the named record store.
	 *
	 * @param name String
	 */
	public static final void deleteStore(String name)
	{
		try {
			Log.logLine("utils.deleterecordstore " + name );
			RecordStore.deleteRecordStore(name);
			Log.logLine(name + " is Deleted");
		}
		catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null store is ignored, and a missing or already deleted record id is only printed.
	 */
	public static final void deleteRecord(RecordStore rs, int rid)
	{
		if( rs != null )
		{
			try
			{
				rs.deleteRecord(rid);
			}
			catch (RecordStoreException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	/**
	 * listRecordStores covers only the stores that this MIDlet suite owns, and each one is deleted
	 * independently, so one failure does not stop the rest.
	 */
	public static final void deleteAllStores()
	{
		String[] storeNames = RecordStore.listRecordStores();

		// listRecordStores() returns null when there are no stores
		if( storeNames == null )
			return;

		for( int i = 0; i < storeNames.length; i++ )
		{
			RecordStoreUtils.deleteStore( storeNames[i] );
		}
	}

	/**
	 * Returns -1 both for a null store and for a store that is not open, so -1 cannot be read as a
	 * real count.
	 */
	public static final int getRecordCount(RecordStore store )
	{
		int numRecords = -1;
		if( store != null )
		{
			try
			{
				numRecords = store.getNumRecords();
			}
			catch (RecordStoreNotOpenException ex)
			{
				ex.printStackTrace();
			}
		}
		return numRecords;
	}
}

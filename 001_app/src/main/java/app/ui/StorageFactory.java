/*
 * Picks a Storage implementation by the runtime type of a shared static tag, which is created as a
 * DefaultPort when first needed. The choices are file storage under the preferred prefix and
 * vendor folder, record store storage, or a NullLocator. Any other tag, or a file tag without
 * prefixes, gives null.
 */
package app.ui;

public final class StorageFactory {



	private static boolean dirChecked = false;

	private static boolean isWritable(String path) {
		boolean isWritable = true;
		Storage writer = new FileStorage(path);
		try{
			writer.setWriteMode(true);
			writer.close();
		} catch (Exception e) {
			isWritable = false;
			e.printStackTrace();
		}
		return isWritable;
	}

	private static Tag storage = getStorage();

	public static final Tag getStorage() {
        if (storage == null) {
            storage = new DefaultPort();
        }
		return storage;
	}

	public static final Storage openStorage(String name) {
		Storage storage = null;

		if(StorageFactory.storage instanceof FileConnectionMetaData) {
			FileConnectionMetaData tt = (FileConnectionMetaData)StorageFactory.storage;
			if(tt.prefixes == null || tt.prefixes.length == 0) {
				storage = null;
			} else {
				// The writability probe repeats on each call until one succeeds, because only a
				// true result sets dirChecked.
				if(!dirChecked) {
					dirChecked = isWritable(tt.getPreferredPrefix() + tt.getVendorFolder());
				}
				String dir = tt.getPreferredPrefix() + tt.getVendorFolder() + name;
				Log.logLine("_dir="+dir);
				storage = new FileStorage(dir);
			}
		} else if(StorageFactory.storage instanceof DefaultPort)
			storage = new RecordStoreStorage(name);
		else if(StorageFactory.storage instanceof NullDataCache){
			storage = new NullLocator(name);
		}

		return storage;
	}
}

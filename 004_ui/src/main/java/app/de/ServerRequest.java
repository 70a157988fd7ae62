package app.de;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class ServerRequest extends NavigableScreen {
    public boolean ready;

    public ParserListener listener;
    
    public Hashtable catalog;

    public Catalog billingInfo;

    public byte state;

    public boolean loading;

    public boolean updateRequired;

    private RecordStorage cachedStore;

    public ServerRequest(ScreenStackManager screenManager, AppResources appResources, ResultList config) {
        super(screenManager, appResources, config);
        this.ready = true;
        this.listener = null;
        this.catalog = null;
        this.billingInfo = null;
        this.state = 1;
        this.loading = false;
        this.cachedStore = null;
    }

    public final void refresh(boolean reload) {
        this.resultList = loadStore(this.listener, reload);
        this.current = (DataStorage)this.resultList;
        if (this.current != null) {
            Hashtable values = this.current.values;
            if (!Prefs.getInstance().settings.values.containsKey("updateDate") && values != null && values.containsKey("planned")) {
                long planned = Long.parseLong((String)values.get("planned"));
                // the next update is never scheduled less than 20 seconds from now
                long earliest = System.currentTimeMillis() + 20000L;
                putSetting("updateDate", String.valueOf(earliest > planned ? earliest : planned));
            }
            NavigableScreen.loadPage(this.current, this.current.page);
        }
    }

    public final String getName() {
        return "STORAGE";
    }

    public final void putSetting(String key, String value) {
        SettingsStore settings = Prefs.getInstance().settings;
        settings.values.put(key, value);
        settings.save();
    }

    public final Hashtable fetchCatalog() {
        AppResources appResources = resources;
        Hashtable values = null;
        String date = null;
        if (this.resultList != null)
            values = ((DataStorage)this.resultList).values;
        if (values != null)
            date = (String)values.get("date");
        HttpResponse response = appResources.fetchResource(appResources.getAppendedString("de-url-catalog-validation", date), null, this.listener);
        byte[] body = (byte[])response.body;
        if ((body == null) || (response.statusCode <= 199) || (response.statusCode >= 299)) {
            if (this.listener != null)
                this.listener.onAction(Constants.PROGRESS, 100, 100);
            reportError(response.statusCode);
        } else {
            ByteArrayInputStream stream = new ByteArrayInputStream(body);
            try {
                Updatable decoder = DecoderFactory.createDecoder(DecoderFactory.IMAGE, stream);
                decoder.setListener(new XmlCallback() {
                    public final void onResult(Object result, String name) {
                        ServerRequest.setCatalog(ServerRequest.this, (Hashtable)result);
                        Debug.logLine(new StringBuffer("updateTable:").append(ServerRequest.getCatalog(ServerRequest.this)).toString());
                        if (ServerRequest.getCatalog(ServerRequest.this) == null)
                            ServerRequest.reportErrorCode(ServerRequest.this, -5);
                    }
                });
                decoder.update();
            } finally {
                ImageUtil.closeInputStream(stream);
            }
        }
        return this.catalog;
    }

    private void reportError(int code) {
        if ((this.listener instanceof CatalogLoader)) {
            int count = ((CatalogLoader)this.listener).count;
            for (int j = 0; j < count; ++j)
                this.listener.onAction(Constants.PROGRESS, 100, 100);
        } else if (this.listener != null) {
            this.listener.onAction(Constants.PROGRESS, 100, 100);
        }
        String message = null;
        if (code == 404)
            message = (String)resources.getString((Object) "error_no_server");
        else if (code == -5)
            message = (String)resources.getString((Object) "error_no_catalog");
        else if (code < 0)
            message = (String)resources.getString((Object) "error_global");
        RuntimeException exception = new RuntimeException(message);
        notifyError(message, new ErrorInfo(this, exception, describeError(exception, "info")));
    }

    private void saveCatalog(DataStorage storage, StoreDescriptor descriptor) {
        this.ready = true;
        saveStore(storage, descriptor);
        StoreDescriptor previous = Prefs.getInstance().replaceEntry(descriptor);
        if (previous != null) {
            RecordStores.closeStore(previous.store);
            RecordStores.deleteStore(previous.label);
        }
        SettingsStore settings = Prefs.getInstance().settings;
        settings.values.remove(descriptor.label);
        String key = "-isCatalogStored-";
        if ((resources.getString((Object) key) == null) && (storage != null))
            settings.values.put(key, "TRUE");
        settings.save();
    }

    public final Catalog loadBilling(byte newState, String param) throws Exception {
        this.state = newState;
        switch (newState) {
        default:
            break;
        case 1:
            this.billingInfo = BillingManager.getInstance().loadCatalog(AppResources.getInstance().getAppendedString("de-url-billing", param));
            break;
        case 2:
            if (this.billingInfo != null)
                this.billingInfo = BillingManager.getInstance().loadCatalog(BillingManager.getInstance().currentCatalog.title);
        }
        return this.billingInfo;
    }

    public final boolean hasBuyMessage() {
        Hashtable values = null;
        if (this.resultList != null)
            values = ((DataStorage)this.resultList).values;
        return (values != null) && (values.get("buy_msg") != null) && (values.get("buy_msg").equals("true"));
    }

    private DataStorage loadStore(final ParserListener progressListener, boolean reload) {
        String key = "MusicStoreStorage";
        final RecordStorage previous = (RecordStorage)Prefs.getInstance().get(key);
        if (reload)
            Prefs.getInstance().evict(key);
        RecordStorage storage = previous;
        if (previous == null) {
            StoreDescriptor entry = Prefs.getInstance().describe(key);
            storage = new RecordStorage(entry.store);
            Prefs.getInstance().put(key, storage);
            if (entry.pending) {
                storage.restore(entry.savedSize);
            } else {
                Prefs.getInstance().deleteStore(key);
                Prefs.getInstance().evict(key);
                reload = true;
            }
        }
        if (reload) {
            SettingsStore settings = Prefs.getInstance().settings;
            RecordStore recordStore = settings.openStore();
            if (recordStore != null) {
                String storeName = settings.nameOf(recordStore);
                final StoreDescriptor descriptor = new StoreDescriptor(key, storeName, recordStore);
                if (descriptor.store != null) {
                    DataStorage catalogStorage = createCatalog(descriptor.store);
                    String url = resources.getAppendedString("de-url-catalog", "");
                    HttpResponse response = resources.fetchResource(url, null, progressListener);
                    if ((response.body != null) && (response.statusCode > 199) && (response.statusCode < 299)) {
                        ByteArrayInputStream stream = new ByteArrayInputStream((byte[])response.body);
                        try {
                            Updatable decoder = DecoderFactory.createDecoder(DecoderFactory.STORAGE, stream);
                            DecoderFactory.setDataStorage(decoder, catalogStorage);
                            decoder.setListener(new XmlCallback() {
                                public final void onAction(Object source, int done, int total) {
                                    if (progressListener != null)
                                        progressListener.onAction(source, done, total);
                                }

                                public final void onResult(Object result, String name) {
                                    if (result != null) {
                                        Prefs.getInstance().put("MusicStoreStorage", ServerRequest.setCachedStore(ServerRequest.this, new RecordStorage(descriptor.store)));
                                        ServerRequest.saveCatalogFor(ServerRequest.this, (DataStorage)result, descriptor);
                                    } else {
                                        ServerRequest.setReady(ServerRequest.this, false);
                                        if (previous != null)
                                            Prefs.getInstance().put("MusicStoreStorage", previous);
                                        else
                                            ServerRequest.saveStoreFor(ServerRequest.this, ServerRequest.createCatalogFor(ServerRequest.this, descriptor.store), descriptor);
                                        ServerRequest.reportErrorCode(ServerRequest.this, -1);
                                    }
                                }
                            });
                            decoder.update();
                        } finally {
                            ImageUtil.closeInputStream(stream);
                        }
                        AppResources.getInstance().updateBanners(CatalogParserCommand.imageIds, true);
                        CatalogParserCommand.imageIds.removeAllElements();
                        storage = this.cachedStore != null ? this.cachedStore : storage;
                        this.cachedStore = null;
                    } else {
                        this.cachedStore = null;
                        this.ready = false;
                        if (previous != null)
                            Prefs.getInstance().put("MusicStoreStorage", previous);
                        else
                            saveStore(createCatalog(descriptor.store), descriptor);
                        reportError(response.statusCode);
                    }
                }
            } else {
                reportError(-1);
            }
        }
        return storage == null ? null : (DataStorage)storage.getEntry("NAME");
    }

    private DataStorage createCatalog(RecordStore recordStore) {
        MenuItem rootItem = new MenuItem(0, (String)resources.getString((Object) "lbl_music_store"), (byte)1, false, 0);
        DataStorage storage = new DataStorage(recordStore, rootItem);
        return storage;
    }

    private void saveStore(DataStorage storage, StoreDescriptor descriptor) {
        int size = -11;
        RecordStorage recordStorage = (RecordStorage)Prefs.getInstance().get("MusicStoreStorage");
        if (recordStorage == null)
            return;
        try {
            size = storage.size();
            recordStorage.putEntry("NAME", storage);
            descriptor.savedSize = recordStorage.size();
            descriptor.pending = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Prefs.getInstance().commit(false);
            if (this.listener != null)
                this.listener.onAction("", 3, 3);
            if (size < 0)
                reportError(-1);
        }
    }

    
    public static final Hashtable setCatalog(ServerRequest request, Hashtable catalog)
    {
      request.catalog = catalog;
      return catalog;
    }

    
    public static final Hashtable getCatalog(ServerRequest request)
    {
      return request.catalog;
    }

    
    public static final void reportErrorCode(ServerRequest request, int code)
    {
      request.reportError(code);
    }

    
    public static final RecordStorage setCachedStore(ServerRequest request, RecordStorage storage)
    {
      request.cachedStore = storage;
      return storage;
    }

    
    public static final boolean setReady(ServerRequest request, boolean ready)
    {
      request.ready = ready;
      return ready;
    }

    
    public static final DataStorage createCatalogFor(ServerRequest request, RecordStore recordStore)
    {
      return request.createCatalog(recordStore);
    }

    
    public static final void saveCatalogFor(ServerRequest request, DataStorage storage, StoreDescriptor descriptor)
    {
      request.saveCatalog(storage, descriptor);
    }

    
    public static final void saveStoreFor(ServerRequest request, DataStorage storage, StoreDescriptor descriptor)
    {
      request.saveStore(storage, descriptor);
    }
}

package app.de;

import java.io.IOException;

public final class SearchResultsScreen extends BaseScreen implements Selector {
    private final ItemList itemList;

    private WrappedLabel caption;

    private ImagePanel header;

    private boolean searching;

    private String query;

    private volatile boolean cancelled = false;

    public SearchResultsScreen(String query) {
        this.query = query;
        screenName = "PSEDO_RESULTS";
        layoutApplier = new LayoutApplier();
        header = new ImagePanel("header");
        addPanel(header);
        caption = new WrappedLabel("caption", query);
        addPanel(caption);
        caption.setWrap(false);
        itemList = new ItemList("list");
        itemList.selector = this;
        addPanel(itemList);
        bindKeys(itemList, leftKeys);
        CommandButton commandButton = new CommandButton("bNext", 2207,
                108, this);
        addPanel(commandButton);
        bindKeys(commandButton, fireKeys);
        commandButton = new CommandButton("bPrevious", 2208, 107, this);
        addPanel(commandButton);
        bindKeys(commandButton, downKeys);
        commandButton = new CommandButton("bRight", 2210, 110, this);
        addPanel(commandButton);
        bindKeys(commandButton, upKeys);
        commandButton = new CommandButton("bBack", 2104, 104, this);
        addPanel(commandButton);
        addPanel(new ImagePanel("cpane"));
        addPanel(new ImagePanel("patch"));
        if (!searching) {
            new Thread() {
                public final void run() {
                    SearchResultsScreen.setSearching(SearchResultsScreen.this, true);
                    SearchResultsScreen.startSearch(SearchResultsScreen.this);
                }
            }.start();
        }
        searching = true;
    }

    public final void addPanel(ListItem item) {
        ((LayoutApplier) layoutApplier).setProperties(item);
    }

    public final void handleKey(Layoutable component, int key) {
        if ((dialog == null) || (dialog.type.equals("MessageDialog"))) {
            if ((dialog != null)
                    && (dialog.message.equals((String) AppResources
                            .getInstance().get("error_timeout_expired")))
                    && ((key == 1000106) || (key == 1000104))) {
                closeDialog();
                UiManager.getInstance().show("SEARCH");
            }
        } else
            super.handleKey(component, key);
    }

    private synchronized void doSearch() {
        try {
            DiscoveryEngine engine = (DiscoveryEngine) AppRegistry
                    .getInstance().get("DISCOVERY_ENGINE");
            String url = AppResources.getInstance().getString("de-url-search",
                    (String) null);
            engine.query = query;
            try {
                showWaitingBox();
                engine.performSearch(url, new StringBuffer("search=").append(
                        query).toString().getBytes("UTF-8"));
                if (!cancelled)
                    UiManager.getInstance().show("RESULTS");
                cancelled = false;
                searching = false;
            } catch (IOException e) {
                e.printStackTrace();
                Debug.logLine(new StringBuffer("error = ").append(e)
                        .toString());
            } finally {
                menuState.markDone();
                waitingBox.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.logLine(new StringBuffer("error = ").append(e)
                    .toString());
        }
    }

    public final void refresh() {
        ScreenStackManager.getInstance().drain();
        waitingBox.reset();
        resetState();
        cancelled = true;
        showDialog((String) AppResources.getInstance().get(
                "error_timeout_expired"), "MessageDialog");
    }

    public static final boolean setSearching(SearchResultsScreen screen,
            boolean searching) {
        screen.searching = searching;
        return searching;
    }

    public static final void startSearch(SearchResultsScreen screen) {
        screen.doSearch();
    }
}

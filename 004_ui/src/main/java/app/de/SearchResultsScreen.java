/*
 * Screen that shows the query in a caption and list and runs the search on a background thread
 * started from the constructor. That thread calls doSearch, which posts the query to the discovery
 * engine and switches to the results screen unless refresh has cancelled it first. Refresh handles
 * a timeout by clearing the waiting box and showing an error dialog, and handleKey lets that
 * dialog return the user to the search screen. The searching and cancelled flags are shared
 * between the search thread and the callers of refresh and handleKey.
 */
package app.de;

import java.io.IOException;

public final class SearchResultsScreen extends BaseScreen implements Selector {
    private final ItemList itemList;

    private WrappedLabel caption;

    private ImagePanel header;

    private boolean searching;

    private String query;

    /**
     * Volatile because refresh sets it while doSearch reads it on the search thread.
     */
    private volatile boolean cancelled = false;

    public SearchResultsScreen(String query) {
        this.query = query;
        name = "PSEDO_RESULTS";
        layoutManager = new LayoutApplier();
        header = new ImagePanel("header");
        add(header);
        caption = new WrappedLabel("caption", query);
        add(caption);
        // Wrapping is off, so a long query stays on one line.
        caption.setWrap(false);
        itemList = new ItemList("list");
        itemList.selector = this;
        add(itemList);
        applyKeyCodes(itemList, leftKeys);
        CommandButton commandButton = new CommandButton("bNext", 2207,
                108, this);
        add(commandButton);
        applyKeyCodes(commandButton, fireKeys);
        commandButton = new CommandButton("bPrevious", 2208, 107, this);
        add(commandButton);
        applyKeyCodes(commandButton, downKeys);
        commandButton = new CommandButton("bRight", 2210, 110, this);
        add(commandButton);
        applyKeyCodes(commandButton, upKeys);
        commandButton = new CommandButton("bBack", 2104, 104, this);
        add(commandButton);
        add(new ImagePanel("cpane"));
        add(new ImagePanel("patch"));
        // Searching is still false during construction, so one search thread always starts here.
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

    public final void onResourcesLoaded(ThemeChild item) {
        ((LayoutApplier) layoutManager).setProperties(item);
    }

    public final void handleKey(Layoutable component, int key) {
        // With no dialog or a MessageDialog showing, keys are not passed to the superclass; only
        // key 1000106 or 1000104 on the timeout message does anything.
        if ((dialog == null) || (dialog.dialogType.equals("MessageDialog"))) {
            if ((dialog != null)
                    && (dialog.message.equals((String) AppResources
                            .getInstance().getString((Object) "error_timeout_expired")))
                    && ((key == 1000106) || (key == 1000104))) {
                // Closing the dialog before switching screens keeps it from staying over the
                // search screen.
                closeDialog();
                UiManager.getInstance().show("SEARCH");
            }
        } else
            super.handleKey(component, key);
    }

    /**
     * Synchronized so that two calls cannot drive the shared engine at once.
     */
    private synchronized void doSearch() {
        try {
            DiscoveryEngine engine = (DiscoveryEngine) AppRegistry
                    .getInstance().get("DISCOVERY_ENGINE");
            String url = AppResources.getInstance().getAppendedString("de-url-search",
                    (String) null);
            engine.query = query;
            try {
                showWaitingBox();
                // The request body is the query prefixed with search= and encoded as UTF-8.
                engine.performSearch(url, new StringBuffer("search=").append(
                        query).toString().getBytes("UTF-8"));
                // If refresh already reported a timeout, the results screen is not shown even
                // though the search finished.
                if (!cancelled)
                    UiManager.getInstance().show("RESULTS");
                // The flags reset only on success; after an IOException they keep their current
                // values.
                cancelled = false;
                searching = false;
            } catch (IOException e) {
                e.printStackTrace();
                Debug.logLine(new StringBuffer("error = ").append(e)
                        .toString());
            } finally {
                // Runs on success and failure alike, so the waiting box never stays on screen.
                menuState.cancel();
                remove(waitingBox);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.logLine(new StringBuffer("error = ").append(e)
                    .toString());
        }
    }

    public final void refresh() {
        ScreenStackManager.getInstance().drain();
        remove(waitingBox);
        setSearching(this, false);
        // Set after the waiting box is removed so a search that finishes later skips showing the
        // results.
        cancelled = true;
        showDialog((String) AppResources.getInstance().getString((Object)
                "error_timeout_expired"), "MessageDialog");
    }

    /**
     * Static accessors let the anonymous thread in the constructor reach private state.
     */
    public static final boolean setSearching(SearchResultsScreen screen,
            boolean searching) {
        screen.searching = searching;
        return searching;
    }

    public static final void startSearch(SearchResultsScreen screen) {
        screen.doSearch();
    }
}

package app.de;

import com.lorvotro.de.Main;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class CatalogScreen extends BaseScreen
    implements Selector {
    private static final boolean catalogUpdateEnabled =
        "on".equals(Config.getProperty("mw-catalog-update"));
    private static final boolean storageEnabled =
        "STORAGE".equals("STORAGE");
    public ItemList list;
    private PlayerScreen2 controls;
    private WrappedLabel caption;
    private ImagePanel header;
    private Container messageBox;
    private MenuController navigation;
    private CommandButton moreButton;
    private CommandButton backButton;
    private LayoutApplier itemModel;

    private Timer refreshTimer = null;
    private boolean dialogPending = false;
    private boolean dialogShown = false;
    private Object lock = new Object();
    private Hashtable updateParams = null;

    private void showUpdateMessage() {
        ServerRequest storage =
            (ServerRequest)AppRegistry.getInstance().get("STORAGE");
        messageBox = new Container("box");
        messageBox.layoutManager = layoutManager;
        AppResources localizer = AppResources.getInstance();
        ProgressForm form =
            new ProgressForm(layoutManager,
                             (String)localizer.getString((Object)"msg_update_catalogue"));
        CatalogLoader loader = new CatalogLoader(form, 3);
        storage.listener = loader;
        messageBox.add(form);
        add(messageBox);
        layout();
        messageBox.repaint();
    }

    public final void onHide() {
        ServerRequest storage =
            (ServerRequest)AppRegistry.getInstance().get("STORAGE");
        storage.refresh();
        PreviewPlayer player =
            (PreviewPlayer)AppRegistry.getInstance().get("PLAYER");
        Vector items = storage.getItems();
        MenuItem current = null;
        // determine player's current selection
        if ((items != null) && (player != null) &&
                (player.getCurrentTrack() != null)) {
            Integer id = player.getCurrentTrack().id;
            Enumeration enu = items.elements();
            MenuItem item;
            while (enu.hasMoreElements()) {
                item = (MenuItem)enu.nextElement();
                if (id.equals(item.getId())) {
                    current = item;
                    break;
                }
            }
        }
        populateList(items, current);
        if (storage.updateRequired) {
            refreshTimer = new Timer();
            TimerTask task = new TimerTask() {
                        private final CatalogScreen screen;

                        {
                            screen = CatalogScreen.this;
                        }

                        public final void run() {
                            CatalogScreen.onTimerFired(screen);
                        }

                    };
            refreshTimer.schedule(task, 1000L);
        }
        super.onHide();
        controls.refresh();
        if (Debug.isDebug()) {
            Debug.logLine("Timer startted ");
        }
        controls.show();
    }

    public final void onShow() {
        super.onShow();
        moreButton.setText2("");
        PlaybackTimer.getInstance().cancelTimer();
        if (Debug.isDebug()) {
            Debug.logLine("Timer Cancelled");
        }
        ServerRequest storage =
            (ServerRequest)AppRegistry.getInstance().get("STORAGE");
        storage.closeCurrent();
        controls.hide();
    }

    public final void onResourcesLoaded(ThemeChild child) {
        ((LayoutApplier)layoutManager).setProperties(child);
    }

    private void showNewCatalogueDialog() {
        String message =
            (String)AppResources.getInstance().getString((Object)"msg_new_catalogue");
        if ((message == null) || (!tryLockDialog())) return;
        showDialog(message, "ConfirmDialog");
        unlockDialog();
    }

    private boolean tryLockDialog() {
        boolean result = false;
        synchronized (lock) {
            if (!dialogShown) {
                dialogPending = true;
                result = true;
            }
        }
        return result;
    }

    private void unlockDialog() {
        synchronized (lock) {
            dialogPending = false;
        }
    }

    private boolean tryLockUpdate() {
        boolean result = false;
        synchronized (lock) {
            if (!dialogPending) {
                dialogShown = true;
                result = true;
            }
        }
        return result;
    }

    private void finishUpdate(ServerRequest storage) {
        if (updateParams == null) return;
        showUpdateMessage();
        dialog = null;
        storage.refresh(true);
        storage.updateRequired = false;
        if (storage.ready) {
            populateList(((ServerRequest)AppRegistry.getInstance().get("STORAGE")).getItems(),
                         null);
            if (updateParams.get("updateDate") != null) {
                storage.putSetting("updateDate",
                                 (String)updateParams.get("updateDate"));
            }
        }
        list.deselectAll();
        updateParams = null;
        storage.catalog = null;
    }

    private void handleUpdateConfirm(ServerRequest storage, Layoutable event,
                                     int keyCode) {
        dialog.hide();
        if ((dialog != null) &&
                (dialog.message.equals((String)AppResources.getInstance().getString((Object)"msg_exit")))) {
            dialog = null;
            Main.exitApp();
        }
        if (catalogUpdateEnabled && storage.isHistoryEmpty()) {
            if (dialog.message.equals((String)AppResources.getInstance().getString((Object)"msg_new_catalogue"))) {
                dialog = null;
                updateParams = storage.fetchCatalog();
                if (updateParams != null) {
                    String updateCatalog = (String)updateParams.get("updateCatalog");
                    if ((updateCatalog != null) &&
                            (updateCatalog.toLowerCase().equals("false"))) {
                        if (updateParams.get("messageCat") != null) {
                            byte type = 0;
                            String typeCat = null;
                            if (((typeCat = (String)updateParams.get("messageTypeCat")) !=
                                    null) && (typeCat.length() > 0)) {
                                type =
                                    Byte.parseByte((String)updateParams.get("messageTypeCat"));
                            }
                            dialog = null;
                            showDialog((String)updateParams.get("messageCat"),
                                       type == 0 ?
                                       "ConfirmOkDialog" :
                                       "ConfirmDialog");
                        } else {
                            finishUpdate(storage);
                        }
                    } else if ((updateCatalog != null) &&
                               (updateCatalog.toLowerCase().equals("true"))) {
                        dialog = null;
                        showDialog((String)AppResources.getInstance().getString((Object)"error_no_catalog"),
                                   "ConfirmOkDialog");
                        storage.updateRequired = false;
                    }
                }
            } else if ((updateParams != null) &&
                       dialog.message.equals(updateParams.get("messageCat"))) {
                if (updateParams.get("catUpdateURL") != null) {
                    AppRegistry.openUrl((String)updateParams.get("catUpdateURL"),
                                        Main.getInstance());
                }
                String updateCatalog = (String)updateParams.get("updateCatalog");
                if ((updateCatalog != null) && (updateCatalog.toLowerCase().equals("false"))) {
                    finishUpdate(storage);
                } else {
                    updateParams = null;
                    storage.catalog = null;
                    storage.updateRequired = false;
                    dialog = null;
                }
            } else if ((updateParams != null) &&
                       dialog.message.equals(AppResources.getInstance().getString((Object)"error_no_catalog"))) {
                if (updateParams.get("messageCat") != null) {
                    byte type = 0;
                    String typeCat = null;
                    if (((typeCat = (String)updateParams.get("messageTypeCat")) !=
                            null) && (typeCat.length() > 0)) {
                        type =
                                Byte.parseByte((String)updateParams.get("messageTypeCat"));
                    }
                    dialog = null;
                    showDialog((String)updateParams.get("messageCat"),
                               type == 0 ?
                               "ConfirmOkDialog" :
                               "ConfirmDialog");
                }
            } else {
                updateParams = null;
                storage.catalog = null;
                storage.updateRequired = false;
                super.handleKey(event, keyCode);
            }
        } else {
            super.handleKey(event, keyCode);
        }
    }

    private void handleUpdateCancel(ServerRequest storage, Layoutable event,
                                    int keyCode) {
        dialog.hide();
        if ((dialog != null) &&
                (dialog.message.equals((String)AppResources.getInstance().getString((Object)"msg_exit")))) {
            dialog = null;
        } else if (dialog.message.equals((String)AppResources.getInstance().getString((Object)"msg_new_catalogue"))) {
            updateParams = null;
            storage.catalog = null;
            storage.updateRequired = false;
            dialog = null;
        } else if (dialog.message.equals(updateParams.get("messageCat"))) {
            String updateCatalog = (String)updateParams.get("updateCatalog");
            if ((updateCatalog != null) && (updateCatalog.toLowerCase().equals("false"))) {
                finishUpdate(storage);
            }
        } else {
            super.handleKey(event, keyCode);
        }
    }

    public final void handleKey(Layoutable event, int keyCode) {
        ServerRequest storage =
            (ServerRequest)AppRegistry.getInstance().get("STORAGE");
        if (event.getAlignment() == 1) {
            if ((event != null) &&
                    (event.getWidth() == 2105)) {
                int index = list.selectedIndex;
                if (catalogUpdateEnabled) {
                    if (storage.isHistoryEmpty()) {
                        if (index == 0) {
                            if (!tryLockUpdate()) return;
                            updateParams = storage.fetchCatalog();
                            if (updateParams != null) {
                                String updCat =
                                    (String)updateParams.get("updateCatalog");
                                if ((updCat != null) &&
                                        (updCat.toLowerCase().equals("false"))) {
                                    if (updateParams.get("messageCat") !=
                                            null) {
                                        byte type = 0;
                                        String typeCat = null;
                                        if (((typeCat =
                                                (String)updateParams.get("messageTypeCat")) !=
                                                null) &&
                                                (typeCat.length() > 0)) {
                                            type =
                                                    Byte.parseByte((String)updateParams.get("messageTypeCat"));
                                        }
                                        dialog = null;
                                        showDialog((String)updateParams.get("messageCat"),
                                                   type == 0 ?
                                                   "ConfirmOkDialog" :
                                                   "ConfirmDialog");
                                    } else {
                                        finishUpdate(storage);
                                    }
                                } else if ((updCat != null) &&
                                           (updCat.toLowerCase().equals("true"))) {
                                    dialog = null;
                                    showDialog((String)AppResources.getInstance().getString((Object)"error_no_catalog"),
                                               "ConfirmOkDialog");
                                } else {
                                    updateParams = null;
                                    storage.catalog = null;
                                    storage.updateRequired = false;
                                    dialog = null;
                                }
                            }
                            return;
                        } else
                            index--;
                    }
                }
                // the shop entry precedes the catalogue items
                int offset = 0;
                if (storage.isHistoryEmpty()) offset = 1;
                MenuItem item =
                    (MenuItem)storage.getItems().elementAt(index - offset);
                Integer itemId = item.getId();
                if (item.itemType == 1) {
                    ActionButton prev = null;
                    if ((prev =
                                (ActionButton)list.getItem(list.selectedIndex)) !=
                            null) {
                        prev.release();
                    }
                    storage.navigateInto(itemId);
                    populateList(storage.getItems(),
                                 storage.currentItem());
                } else {
                    storage.selectItem(item);
                    showPlayer();
                    storage.playCurrent();
                }
            } else if (event.getWidth() == 200104) {
                if ((keyCode == 1000104) && (dialog != null)) {
                    if (dialog.dialogType.equals("ConfirmOkDialog")) {
                        handleUpdateConfirm(storage, event, keyCode);
                    } else if (dialog.dialogType.equals("ConfirmDialog")) {
                        handleUpdateCancel(storage, event, keyCode);
                    } else {
                        updateParams = null;
                        storage.catalog = null;
                        storage.updateRequired = false;
                        super.handleKey(event, keyCode);
                    }
                } else if ((keyCode == 1000106) && (dialog != null)) {
                    if (dialog.dialogType.equals("ConfirmDialog")) {
                        handleUpdateConfirm(storage, event, keyCode);
                    }
                } else
                    super.handleKey(event, keyCode);
            } else if (event.getWidth() == 99012) {
                dialog = null;
                navigation.handleCommand(keyCode);
            } else if (event.getWidth() == 2309) {
                AppRegistry.openUrl(AppResources.getInstance().getAppendedString("de-url-shop",
                        ""), Main.getInstance());
            } else {
                switch (keyCode) {
                case 104:
                    if (storage.isHistoryEmpty()) {
                        if (storageEnabled) {
                            dialog = null;
                            navigation.confirmExit();
                        } else
                            UiManager.getInstance().showStorage();
                    } else {
                        ActionButton prevd = null;
                        if ((prevd =
                                    (ActionButton)list.getItem(list.selectedIndex)) !=
                                null) {
                            prevd.release();
                        }
                        MenuItem crnt = storage.currentItem();
                        storage.navigateBack();
                        populateList(storage.getItems(), crnt);
                    }
                    break;

                case 206:
                    navigation.showMenu(storage.isHistoryEmpty());
                    break;

                case 107:
                    list.selectPrevious();
                    break;

                case 108:
                    list.selectNext();
                    break;

                case 10109:
                    UiManager.getInstance().show("SEARCH");
                    break;

                default:
                    break;
                }
            }
        }
    }

    public static final void showPlayer() {
        PreviewPlayer player =
            (PreviewPlayer)AppRegistry.getInstance().get("PLAYER");
        PlayingTrack currentTrack = player.getCurrentTrack();
        if (currentTrack != null) {
            UiManager.getInstance().show("PLAYER");
        }
    }

    private void populateList(Vector items, Object current) {
        list.reset();
        Image image = null, selected = null;
        ServerRequest storage =
            (ServerRequest)AppRegistry.getInstance().get("STORAGE");
        if (catalogUpdateEnabled && storage.isHistoryEmpty()) {
            list.add(new ActionButton(UiManager.getInstance().mainScreen.getImage("img_update.img"),
                                          UiManager.getInstance().mainScreen.getImage("img_update_sel.img"),
                                          (String)AppResources.getInstance().getString((Object)"txt_update_catalogue"),
                                          this, 2105,
                                          0, true));
        }
        if (storage.isHistoryEmpty()) {
            list.add(new ActionButton(UiManager.getInstance().mainScreen.getImage("img_toshop.img"),
                                          UiManager.getInstance().mainScreen.getImage("img_toshop_sel.img"),
                                          (String)AppResources.getInstance().getString((Object)"txt_dshop_connect"),
                                          this, 2309,
                                          0, true));
        }
        Enumeration enu = items.elements();
        while (enu.hasMoreElements()) {
            MenuItem item = (MenuItem)enu.nextElement();
            if (item.enabledFlag &&
                    AppResources.getInstance().hasImage(String.valueOf(item.imageId))) {
                image =
                        AppResources.getInstance().getImage(String.valueOf(item.imageId),
                                                                  ((Displayable)AppState.getInstance().canvas).getWidth());
            }
            if (image == null && item.itemType == 1) {
                image =
                        UiManager.getInstance().mainScreen.getImage("img_catalog.img");
            } else if (image == null &&
                       item.itemType == 0) {
                image =
                        UiManager.getInstance().mainScreen.getImage("img_track.img");
            } else if (image == null) {
                image = null;
            }
            if (item.selectedFlag) {
                Debug.logLine("Has simg!!!!!!!!!!!!!!!!!!!!!!!!!");
                if (AppResources.getInstance().hasImage(String.valueOf(item.value))) {
                    selected =
                            AppResources.getInstance().getImage(String.valueOf(item.value),
                                                                      ((Displayable)AppState.getInstance().canvas).getWidth());
                }
            }
            if (selected == null) {
                if (item.itemType == 1) {
                    selected =
                            UiManager.getInstance().mainScreen.getImage("img_catalog_sel.img");
                } else if (item.itemType == 0) {
                    selected =
                            UiManager.getInstance().mainScreen.getImage("img_track_sel.img");
                } else {
                    selected = null;
                }
                if (item.enabledFlag && !item.selectedFlag) {
                    selected = image;
                }
                if (item.selectedFlag && !item.enabledFlag) {
                    image = selected;
                }
            }
            list.add(new ActionButton(image, selected, item.text, this,
                                          2105, 0,
                                          item.visible));
            image = null;
            selected = null;
        }
        list.layout();
        list.layout();
        if (list.size() > 0) {
            int index = 0;
            if (current == null) index = 0;
            else
                index = items.indexOf(current);
            int selectedIndex = index;
            // skip the update and shop entries at the top of the list
            if (catalogUpdateEnabled && selectedIndex > -1 &&
                    (current != null) && storage.isHistoryEmpty())
                selectedIndex += 2;
            list.selectIndex(selectedIndex > -1 ? selectedIndex : 0);
        } else
            list.deselectAll();
        MenuItem catItem = storage.currentItem();
        if (catItem == null)
            caption.setText((String)AppResources.getInstance().getString((Object)"lbl_music_store"));
        else
            caption.setText(catItem.text);
        if (!BaseScreen.ergonomicMode) {
            updateSoftKeys();
        } else {
            applyKeyCodes(backButton,
                          new int[] {
                          Integer.parseInt(AppResources.getString("return"))
                          });
            applyKeyCodes(moreButton,
                          new int[] {
                          Integer.parseInt(AppResources.getString("soft2"))
                          });
            moreButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_menu"));
        }
        repaint();
    }

    public final void refresh() {
    }

    public final void updateSoftKeys() {
        ServerRequest storage =
            (ServerRequest)AppRegistry.getInstance().get("STORAGE");
        applyKeyCodes(backButton,
                      new int[] {
                      Integer.parseInt(AppResources.getString("soft2"))
                      });
        applyKeyCodes(moreButton,
                      new int[] {
                      Integer.parseInt(AppResources.getString("soft1"))
                      });
        backButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_menu"));
        if (storage.isHistoryEmpty()) {
            moreButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_exit"));
        } else {
            moreButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_back"));
        }
    }

    public final static void onTimerFired(CatalogScreen screen) {
        screen.showNewCatalogueDialog();
    }


    public CatalogScreen() {
        name = "STORAGE";
        itemModel = new LayoutApplier();
        layoutManager = itemModel;
        header = new ImagePanel("header");
        add(header);
        caption = new WrappedLabel("caption",
                                   (String)AppResources.getInstance().getString((Object)"lbl_music_store"));
        add(caption);
        caption.setWrap(false);
        list = new ItemList("list");
        list.selector = this;
        add(list);
        applyKeyCodes(list, leftKeys);
        controls = new PlayerScreen2(itemModel, "");
        add(controls);
        CommandButton button = new CommandButton("bNext", 2207,
                                                 108, this);
        add(button);
        applyKeyCodes(button, fireKeys);
        button =
                new CommandButton("bPrevious", 2208, 107,
                                  this);
        add(button);
        applyKeyCodes(button, downKeys);
        button = new CommandButton("bRight", 2210, 110,
                                   this);
        add(button);
        applyKeyCodes(button, rightKeys);
        ImagePanel panel = new ImagePanel("cpane");
        add(panel);
        if (!storageEnabled) {
            panel = new ImagePanel("patch");
            add(panel);
        } else {
            backButton = new CommandButton("bBack", 2104,
                                           104, this);
            add(backButton);
            moreButton = new CommandButton("bMore", 2206,
                                           206, this);
            add(moreButton);
            navigation = new MenuController(AppResources.getInstance(), this);
        }
        if (BaseScreen.ergonomicMode) {
            if (backButton == null)
                backButton = new CommandButton("bBack", 2104,
                                               104, this);
            backButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_select"));
        }
    }

}

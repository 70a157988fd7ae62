/*
 * Builds the main popup menu for a screen and carries out the action code of the entry chosen. The
 * constructor fetches the player and storage from the app registry and keeps the track playing at
 * that moment; showMenu adds entries according to that track and storage.hasBuyMessage().
 * handleCommand switches on the code, showing the player or search screen, the help and info
 * texts, an exit dialog, or opening a URL through the platform, and runs the billing flow for the
 * current track.
 */
package app.de;

import com.lorvotro.de.Main;

public final class MenuController {
  private final AppResources strings;
  private final BaseScreen screen;
  private PreviewPlayer player;
  /**
   * Taken once in the constructor; showMenu offers the entry back to the player only if a track
   * was playing then.
   */
  public PlayingTrack currentTrack;
  private NavigableItem menu;
  private ServerRequest storage;

  public MenuController(AppResources strings, BaseScreen screen) {
    this.strings = strings;
    this.screen = screen;
    player =
        (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
    currentTrack = player.getCurrentTrack();
    storage =
        (ServerRequest) AppRegistry.getInstance().get("STORAGE");
  }

  private void showHelp() {
    UiManager.getInstance().showSearchResults( (String) strings.getString(
        (Object) "txt_help")
                                              );
  }

  /**
   * Falls back to "unknown" when the resource lookup returns null; callers pass MIDlet manifest
   * attribute names.
   */
  private String getManifestAttribute(String name) {
    String attrValue;
    if ((attrValue = AppResources.getString(name)) == null) {
      attrValue = "unknown";
    }
    return attrValue;
  }

  /**
   * Joins the info text, the version, the second info text, a line break and the vendor into one
   * message.
   */
  private void showGeneralInfo() {
    StringBuffer info = new StringBuffer(30);
    info.append( (String) strings.getString((Object) "txt_general_info")).append(
        getManifestAttribute("MIDlet-Version"));
    info.append( (String) strings.getString((Object) "txt_general_info2")).append("\n");
    info.append(getManifestAttribute("MIDlet-Vendor"));
    UiManager.getInstance().showSearchResults(info.toString());
  }

  private void openSoftwareUrl() {
    AppRegistry.openUrl(strings.getAppendedString("de-url-more-software",
                                          ""), Main.getInstance());
  }

  public void confirmExit() {
    screen.showDialog( (String) strings.getString((Object) "msg_exit"), "ConfirmDialog");
  }

  /**
   * Each call builds a fresh menu and replaces the field, so case 108 in handleCommand hides the
   * most recent one; the codes given to addItem are the ones handleCommand switches on.
   */
  public void showMenu(boolean handleDown) {
    menu = new NavigableItem("MENU", screen);
    LayoutApplier layout = new LayoutApplier(UiManager.getInstance().mainScreen);
    menu.layoutManager = layout;
    if (currentTrack != null) {
      menu.addItem(null,
                   (String) strings.getString((Object) "lbl_ToPlayer"),
                   107);
    }
    menu.addItem(null,
                 (String) strings.getString((Object) "lbl_search_menu"),
                 100);
    menu.addItem(null,
                 (String) strings.getString((Object) "lbl_help"),
                 101);
    menu.addItem(null,
                 (String) strings.getString((Object) "lbl_general_info"),
                 103);
    if (storage.hasBuyMessage()) {
      menu.addItem(null,
                   (String) strings.getString((Object) "lbl_termcondition"),
                   108);
    }
    menu.addItem(null,
                 (String) strings.getString((Object) "lbl_exit"),
                 106);
    // NavigableItem.show puts the menu's bottom edge at this y, the screen's bottom, so the menu
    // rises from there.
    menu.show(screen, screen.x, screen.y + screen.getHeight2(), true,
              true);
  }

  public void handleCommand(int action) {
    PreviewPlayer player =
        (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
    // Cleared on every command; only the search and billing paths turn it back on.
    player.suppressErrors = false;
    switch (action) {
      case 107:
        showPlayer();
        break;
      case 100:
        player.suppressErrors = true;
        UiManager.getInstance().show("SEARCH");
        break;
      case 103:
        showGeneralInfo();
        break;
      case 101:
        showHelp();
        break;
      case 102:
        openSoftwareUrl();
        break;
      case 106:
        confirmExit();
        break;
      case 108: {
        // A PlayerScreen keeps its menu in its own view and a static field, both cleared here; a
        // ListScreen shows the menu built by showMenu.
        if (screen instanceof PlayerScreen) {
          ((PlayerScreen) screen).getMenuView().hide();
          PlayerScreen.setMenu((NavigableItem) null);
        } else if (screen instanceof ListScreen) {
          menu.hide();
        }
        screen.repaint();
        // The legal URL is opened only when that resource exists, since the default passed is
        // null.
        String legalUrl = AppResources.getInstance().getAppendedString("de-url-legal",
                                                               (String) null);
        if (legalUrl != null) {
          AppRegistry.openUrl(legalUrl, Main.getInstance());
        }
        break;
      }
      case 110:
        // Builds the download URL from the current track's id, so a track must be playing.
        AppRegistry.openUrl(AppResources.getInstance().getAppendedString(
            "de-url-download-full-track",
            Integer.toString(player.getCurrentTrack().id.intValue())),
                           Main.getInstance());
        break;
      case 111:
        // Billing: with a buy message on a PlayerScreen, playback pauses and billing data is
        // loaded for the current track; several items open the BILLING screen, otherwise its text
        // is shown as a dialog or its title is opened as a URL. Without a buy message the download
        // URL opens.
        BillingManager.getInstance().clearStack();
        Debug.logLine("**value = " + storage.hasBuyMessage());
        if (storage.hasBuyMessage()) {

          if (screen instanceof PlayerScreen) {
            ( (PlayerScreen) screen).getMenuView().hide();
            screen.repaint();
            PlayerScreen.setMenu((NavigableItem) null);
            ScreenStackManager.getInstance().pop(-3);
            player.suppressErrors = true;
            ( (PlayerScreen) screen).billing = true;
            ( (PlayerScreen) screen).pausePlayback();
            try {
              Debug.logLine("url fore billing message : 1");
              Catalog catalog = null;
              catalog = storage.loadBilling( (byte) 1,
                                               Integer.toString(player.
                  getCurrentTrack().id.intValue()));
              if (catalog != null && catalog.items.size() > 1) {
                UiManager.getInstance().show("BILLING");
              } else if (catalog.text != null) {
                screen.showDialogWithType(catalog.text, catalog.getDialogName(),
                                          "Billing");
              } else {
                AppRegistry.openUrl(catalog.title, Main.getInstance());
              }
            }
            catch (Exception e) {
              // A failed billing load shows its message in a dialog instead of propagating.
              screen.showDialog( e.getMessage(), "MessageDialog");
              e.printStackTrace();
            } finally {
              // Runs whether loading worked or not: the waiting box goes, the menu state is
              // cancelled and the screen stack is popped to the same mark as above.
              screen.remove(screen.waitingBox);
              screen.menuState.cancel();
              ScreenStackManager.getInstance().popTo( -3);
            }

          }
        }
        else {
          System.out.println("id = " + Integer.toString(player.getCurrentTrack().id.intValue()));
          AppRegistry.openUrl(AppResources.getInstance().getAppendedString(
              "de-url-download-full-track",
              Integer.toString(player.getCurrentTrack().id.intValue())),
                              Main.getInstance());
        }
        break;
      default:
        break;
    }
  }

  private static void showPlayer() {
    UiManager.getInstance().show("PLAYER");
  }
}

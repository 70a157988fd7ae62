/*
 * Shows the radio application's menu: a line with the current menu title, a scrollable list of
 * menu labels and a row of soft buttons. Each time the screen is restored, it refills the list
 * from the Radio object's menu items and sets the button images and labels for the current title.
 * Soft-button, list and dialog events arrive in onResult, which scrolls the list, goes back,
 * bookmarks a previous track, answers dialogs or passes the selected label to dispatchMenu.
 * dispatchMenu opens a submenu by setting the Radio's title and showing this same screen again,
 * starts a channel, or opens a confirm dialog whose answer comes back through onResult. Every
 * method after the constructor uses the Radio registered under "RADIO" without checking it for
 * null.
 */
package app.ui;

import com.lorvotro.sr.Main;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RadioMenuScreen extends ApplicationUI {
    /**
     * Scrollable list containing the menu items.
     */
    private ScrollableList list;

    /**
     * A softbutton whose image depends on the current menu title:
     * play, OK or buy.
     */
    private SoftButton okButton;

    /**
     * A softbutton whose label depends on the current menu title:
     * "OK", "Play" or "Download".
     */
    private SoftButton selectButton;

    /**
     * A softbutton that shows the bookmark image in the previous tracks menu.
     */
    private SoftButton leftButton;

    /**
     * A softbutton labelled "Back".
     */
    private SoftButton backButton;
    private Widget listColor;

    /**
     * ID of the track selected for downloading.
     */
    private String selectedId = "";

    static {
        // the result is not used
        UIManager.getInstance().homeScreenId.equals("RADIO");
    }


    /**
     * Constructs an instance of the <code>RadioMenuScreen</code> class.
     */
    public RadioMenuScreen() {
        // dispatchMenu passes this id to showScreen to show the screen again for a submenu.
        identifier = "RADIOMENU";
        owner = new LayoutApplier();

        // First line in the main window exists to show current title
        Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
        // The registry may have no Radio yet when the screen is built, so the title line falls
        // back to empty text.
        String currentTitle =  radio != null ? radio.currentTitle : "";
        TextLabel currentTitleLabel = new TextLabel("current", currentTitle);
        addChild(currentTitleLabel);
        currentTitleLabel.setWrap(false);

        // Under title line
        addChild(new ImageItem("undertitle"));

        // List with menu elements
        list = new ScrollableList("list");
        addChild(list);
        // The list and the OK button share the keyClear key set.
        applyKeys(list, keyClear);

        addChild(new ImageItem("cpane")); // Image below list

        // Panel with buttons
        addChild(new ImageItem("buttons_panel"));

        //Up button
        SoftButton upButton = new SoftButton("bUp", 3111, 111, this);
        addChild(upButton);
        applyKeys(upButton, super.keyLeft);

        //Down button
        SoftButton downButton = new SoftButton("bDown", 3112, 112, this);
        addChild(downButton);
        applyKeys(downButton, keyRight);

        //Left button
        leftButton = new SoftButton("bLeft", 3214, 214, this);
        addChild(leftButton);
        applyKeys(leftButton, keyUp);

        //Ok button
        okButton = new SoftButton("bOk", 3215, 215, this);
        addChild(okButton);
        applyKeys(okButton, keyClear);

        // This button has no field; its 307 is handled in onResult in the same way as the left
        // button's 214, as the bookmark action.
        addChild(new SoftButton("bFive", 3207, 307, this));

        selectButton = new SoftButton("bSelect", 3206, 306, this);
        addChild(selectButton);

        backButton = new SoftButton("bBack", 3205, 305, this);        
        addChild(backButton);
        ResourceManager rm = ResourceManager.getInstance();

        backButton.setText((String)rm.getLocalized("lbl_back"));
        // In ergonomic mode a second button with the same numbers as bBack is added, so it takes
        // the same back path in onResult.
        if (ApplicationUI.ergonomicMode) {
            SoftButton backBtn = new SoftButton("bReturn", 3205, 305, this);
            addChild(backBtn);
        }

        listColor = new TextLabel("list_color");
        addChild(listColor);
    }

    /**
     * Sets properties for a given map item.
     *
     * @param map a <code>ImageCache</code> object containing the map item
     */
    public final void setPage(ImageCache map) {
        ((LayoutApplier) owner).setProperties(map);
    }

    /**
     * Callback for action performed. The event is first passed to the
     * parent class; the action then depends on the code that
     * corresponds to the pressed button.
     *
     * @param src  source of the softbutton pressed
     * @param code key code corresponding to the softbutton
     */
    public final void onResult(ValueSource src, int code) {
        super.onResult(src, code);
        Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
        // When readByte is 1 and the size is 3305, the event is a list item activation, since
        // populateList gives every MenuItem 3305; the selected label then goes to dispatchMenu.
        if(src.readByte() ==  1){
            if(src != null && src.getSize() == 3305 ){
              String menuItem = ((MenuItem) list.computeX(list.selectedIndex)).getLabelText();
              dispatchMenu(menuItem);
              return;
            }

        }
        else if(src.readByte() == 0){
          // Events with size 200104 carry dialog answers. Code 1000106 confirms the open dialog:
          // it is hidden, and the subscription, store or download message opens the subscription,
          // store home or shop URL for selectedId, quitting only when openUrl returns true; the
          // exit message quits directly.
          if(src.getSize() == 200104){
            if (dialog != null   && code == 1000106){
               dialog.hide();
               if (dialog.message == ResourceManager.getInstance().getLocalized("msg_subscription_wap")){
                  boolean url_flag = openUrl(radio.getSubscriptionUrl());
                if(url_flag) Main.quit();
              } else if  (dialog.message  == ResourceManager.getInstance().getLocalized("msg_music_store_wap")){
                  boolean url_flag = openUrl(radio.getHomeShopUrl());
                 if(url_flag) Main.quit();
              } else if (dialog.message  == ResourceManager.getInstance().getLocalized("msg_download_wap")){
                  boolean url_flag = openUrl(radio.getShopUrl(selectedId));
                 if(url_flag) Main.quit();
              }else if (dialog.message.equals(ResourceManager.getInstance().getLocalized("msg_exit"))){
                 Main.quit();
              }
                
               // dialog is cleared after any confirmation, so the next 1000104 event, with no
               // dialog open, quits the application.
               dialog = null;
               return;
            }
            else if (code == 1000104){
              if (dialog == null) {  
                Main.quit();                
              } else if (dialog.dialogType.equals("ConfirmDialog")) {                  
                  dialog.hide();
                  String menuItem = dialog.message;
                  if (menuItem.equals((String)ResourceManager.getInstance().getLocalized("msg_exit")) ||
                       menuItem.equals((String)ResourceManager.getInstance().getLocalized("msg_connection")) ||
                        menuItem.equals((String)ResourceManager.getInstance().getLocalized("msg_subscription_wap")) ||
                        menuItem.equals((String)ResourceManager.getInstance().getLocalized("msg_music_store_wap")) ||
                        menuItem.equals((String)ResourceManager.getInstance().getLocalized("msg_download_wap")) ){
                    dialog = null;
                    return;                
                  }
                  dialog = null;
                  Main.quit();
                  return;
              } else if (dialog.dialogType.equals("PopUp")) {
                dialog = null;
                return;
              }              
            }
          }
        }
        // Plain button events: 111 and 112 move the selection, and 305 swaps the Radio's title and
        // goes back.
        if (src.readByte() == 0) {
          switch(code) {
            case 111:
              list.prev();
              return;
  
            case 112:
              list.next();
              return;

            case 305: // back
              
              radio.swapTitle();
              UIManager.getInstance().goBack();
              // break rather than return, so back continues to the bookmark check below, which 305
              // never matches.
              break;
          }

          // Bookmarking only acts in the previous-tracks menu while playback has a player: the
          // history track whose "artist - title" text equals the selected label is bookmarked and
          // a PopUp confirms it; with no match, nothing happens.
          if (code == 214 || code == 307) { //bookmark
            Log.logLine("Left - add to bookmarks");
            if (radio.currentTitle.equals((String)ResourceManager.getInstance().getLocalized("lbl_menu_previous_tracks"))) {
              if(radio.getPlayback().hasPlayer()){
              Enumeration e = radio.trackHistory.elements();
              MenuItem selectedItem = (MenuItem) list.computeX(list.selectedIndex);
              while (e.hasMoreElements()) {
                TrackInfo track = (TrackInfo) e.nextElement();
                StringBuffer sb = new StringBuffer();
                sb.append(track.artist).append(" - ").append(track.title);
  
                if (sb.toString().equals(selectedItem.getLabelText())) {
                  radio.bookmarkTrack(track);
                  showDialog((String)ResourceManager.getInstance().getLocalized("msg_bookmark_added"), "PopUp");
                  break;
                }
              }
              }
            }
          }
        }
    }

   /**
    * Fills the list with the given labels and selects the given one,
    * or the first item if it is not among them.
    *
    * @param items labels of the menu items
    * @param selectedItem label of the item to select
    */
    private void populateList(Vector items, String selectedItem) {
        Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
        Enumeration e = items.elements();
        list.removeAll();
        ResourceManager rm = ResourceManager.getInstance();
        // In the bookmark and previous-tracks menus, the highlight is restored from previousIndex
        // before the list is refilled.
        if (radio.currentTitle.equals((String) rm.getLocalized("lbl_menu_bookmark")) ||
            radio.currentTitle.equals((String)rm.getLocalized("lbl_menu_previous_tracks"))) {
            list.highlightIndex = list.previousIndex;
        }
        while (e.hasMoreElements()) {
            String m = (String) e.nextElement();

            // Every item gets the same code 3305, which onResult uses to recognise a list
            // activation, so the label text is the only thing that identifies the entry later.
            MenuItem item = new MenuItem(radio.getItemImage(), radio.getSelectedItemImage(), m, this, 3305, 0, true);
            list.addChild(item);
            
        }        
        list.layout();
        list.layout();

        // Selects the entry whose label equals selectedItem, e.g. items [Help, Exit] with
        // selectedItem Exit selects index 1; a label not in the list selects index 0.
        int pos = items.indexOf(selectedItem);
        if (pos > -1) {
            list.selectItem(pos);
        } else {
            list.selectItem(0);
        }
    }

    /**
     * Fills the list with the menu items of the current menu and sets
     * the button images and labels to match it.
     */
    public final void restoreScreen() {
        super.restoreScreen();
        Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
        Vector items = radio.getMenuItems();
        // previousTitle is passed as the label to reselect, so after returning from Help or the
        // exit dialog, the entry that was chosen stays selected.
        populateList(items, radio.previousTitle);
        ResourceManager rm = ResourceManager.getInstance();

        String title = radio.currentTitle;
        // Radio channel menus get the play image and the Play label; the main menu or an empty
        // title get the OK image and label; any other non-track menu gets the play image with an
        // OK label; the bookmark and previous-tracks menus get the buy image and Download, and
        // only previous tracks also sets the bookmark image on the left button.
        if (!title.equals((String)rm.getLocalized("lbl_menu_bookmark")) && !title.equals((String)rm.getLocalized("lbl_menu_previous_tracks"))) {
          if (title.equals((String)rm.getLocalized("lbl_menu_radio_custom"))||title.equals((String)rm.getLocalized("lbl_menu_radio_predefined"))) {
            Image imag = rm.getImage("btn_play.png",((Widget)Dispatcher.getInstance()).width);            
            okButton.setImage(imag);
            selectButton.setText((String)rm.getLocalized("lbl_play"));
          } else if (title.equals((String)rm.getLocalized("lbl_menu")) || title.equals("")) {
            Image imag = rm.getImage("btn_ok.png",((Widget)Dispatcher.getInstance()).width);
            okButton.setImage(imag);
            selectButton.setText((String)rm.getLocalized("lbl_ok"));
          } else {
            Image imgae = rm.getImage("btn_play.png",((Widget)Dispatcher.getInstance()).width);
            okButton.setImage(imgae);
            selectButton.setText((String)rm.getLocalized("lbl_ok"));
          }
        } else {
          if (!title.equals((String)rm.getLocalized("lbl_menu_bookmark"))) {
            Image imag = rm.getImage("btn_bookmark.png",((Widget)Dispatcher.getInstance()).width);
            leftButton.setImage(imag);
          } 
          Image imag = rm.getImage("btn_buy.png",((Widget)Dispatcher.getInstance()).width);
          okButton.setImage(imag);
          selectButton.setText((String)rm.getLocalized("lbl_download"));
          
        }
        
    }

    /**
     * Calls a suitable action, depending on the label of the
     * currently-selected menu item. These actions vary
     * from showing the "Help" window to playing the selected
     * radio station.
     *
     * @param menuItem label of the currently-selected menu item
     */
    private void dispatchMenu(String menuItem) {

        Log.logLine("Dispatch");
        Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
        ResourceManager rm = ResourceManager.getInstance();

        // Fixed menu labels are matched first; only when none matches is the label read as an
        // entry of the current title's list, a channel or a track, so a channel named like a menu
        // label takes the menu branch.
        if (menuItem.equals((String)rm.getLocalized("lbl_menu_help"))) {
            // previousTitle is set so that restoreScreen reselects this entry when the user comes
            // back.
            radio.previousTitle = (String)rm.getLocalized("lbl_menu_help");
            UIManager.getInstance().showInfo((String)ResourceManager.getInstance().getLocalized("msg_help"));
        } else if (menuItem.equals((String)rm.getLocalized("lbl_menu_exit"))) {
            radio.previousTitle = (String)rm.getLocalized("lbl_menu_exit");
            showDialog((String)ResourceManager.getInstance().getLocalized("msg_exit"), "ConfirmDialog");
        } else if (menuItem.equals((String)rm.getLocalized("lbl_menu_radio_predefined"))) {
            // Submenus reuse this screen: setting the Radio title and showing "RADIOMENU" again
            // makes restoreScreen load that title's items.
            radio.setTitle((String)rm.getLocalized("lbl_menu_radio_predefined"));
            UIManager.getInstance().showScreen("RADIOMENU");
        } else if (menuItem.equals((String)rm.getLocalized("lbl_menu_bookmark"))) {
            radio.setTitle((String)rm.getLocalized("lbl_menu_bookmark"));
            UIManager.getInstance().showScreen("RADIOMENU");
        }else if (menuItem.equals((String)rm.getLocalized("lbl_menu_radio_custom"))) {
            radio.setTitle((String)rm.getLocalized("lbl_menu_radio_custom"));
            UIManager.getInstance().showScreen("RADIOMENU");
        }
        else if (menuItem.equals((String)rm.getLocalized("lbl_menu_previous_tracks"))) {
            radio.setTitle((String)rm.getLocalized("lbl_menu_previous_tracks"));
            UIManager.getInstance().showScreen("RADIOMENU");
        }
        else if (menuItem.equals((String)rm.getLocalized("lbl_menu_subscription"))) {
          showDialog((String)ResourceManager.getInstance().getLocalized("msg_subscription_wap"), "ConfirmDialog");
        } else if (menuItem.equals((String)rm.getLocalized("lbl_menu_nowplaying"))) {
            UIManager.getInstance().showScreen("RADIO");
        } 
         else if (menuItem.equals((String)rm.getLocalized("lbl_menu_music_store"))) {
          showDialog((String)ResourceManager.getInstance().getLocalized("msg_music_store_wap"), "ConfirmDialog");
        }
        else if (radio.currentTitle.equals((String)rm.getLocalized("lbl_menu_radio_custom"))) {
            // Custom channels: the channel whose name equals the selected label is started, after
            // fetchObject if playback is paused; the now-playing screen is shown even when no
            // channel matches.
            Log.logLine("Change C radio");
            Enumeration e = radio.getAlternateChannels().elements();
            MenuItem selectedItem = (MenuItem) list.computeX(list.selectedIndex);
            while (e.hasMoreElements()) {
                Channel channel = (Channel) e.nextElement();
                if (channel.name.equals(selectedItem.getLabelText())) {
                    Log.logLine("Change radio");

                    if (radio.getPlayback().paused) {
                        radio.fetchObject();
                    }

                    radio.selectedChannel = channel.name;
                    radio.seek(channel.channelId);
                    radio.forward();
                    break;
                }
            }

             UIManager.getInstance().showScreen("RADIO");
        } else if (radio.currentTitle.equals((String)rm.getLocalized("lbl_menu_radio_predefined"))) {
            Log.logLine("Change r radio");
            Enumeration e = radio.getChannels().elements();
            MenuItem selectedItem = (MenuItem) list.computeX(list.selectedIndex);
            while (e.hasMoreElements()) {
                Channel channel = (Channel) e.nextElement();
                if (channel.name.equals(selectedItem.getLabelText())) {
                    Log.logLine("Change radio");

                    if (radio.getPlayback().paused) {
                        radio.fetchObject();
                    }

                    radio.selectedChannel = channel.name;
                    radio.seek(channel.channelId);
                    radio.forward();
                    break;
                }
            }

             UIManager.getInstance().showScreen("RADIO");
        } else if (radio.currentTitle.equals((String)rm.getLocalized("lbl_menu_bookmark"))){

      // Bookmarks are matched by their "artist - title" text; the first match opens the download
      // dialog and records the track's id, which onResult later passes to getShopUrl.
      Enumeration e = radio.radioSource.getPlayer().bookmarks.elements();
       MenuItem selectedItem = (MenuItem) list.computeX(list.selectedIndex);
        while (e.hasMoreElements()) {            
            Track track = (Track) e.nextElement();
            StringBuffer sb = new StringBuffer();
            sb.append(track.artist).append(" - ").append(track.title);

            if (sb.toString().equals(selectedItem.getLabelText())) {
              showDialog( (String)ResourceManager.getInstance().getLocalized("msg_download_wap"), "ConfirmDialog");
              selectedId = String.valueOf(track.id);
              return;
            }
        }
      } else if (radio.currentTitle.equals(
          (String) rm.getLocalized("lbl_menu_previous_tracks"))) {
        // Previous tracks use the same text match but record productId instead of id.
        Enumeration e = radio.trackHistory.elements();
        MenuItem selectedItem = (MenuItem) list.computeX(list.selectedIndex);
        while (e.hasMoreElements()) {
          TrackInfo track = (TrackInfo) e.nextElement();
          StringBuffer sb = new StringBuffer();
          sb.append(track.artist).append(" - ").append(track.title);

          if (sb.toString().equals(selectedItem.getLabelText())) {
            showDialog( (String) ResourceManager.getInstance().getLocalized("msg_download_wap"), "ConfirmDialog");
            selectedId = String.valueOf(track.productId);
            break;
          }
        }
      } 
    }
}

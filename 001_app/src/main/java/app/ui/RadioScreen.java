/*
 * Builds the radio player screen and turns its buttons and dialog answers into calls on the Radio
 * registered as RADIO. The constructor lays out two play controls, a track info view and soft
 * buttons, all sharing one LayoutApplier that setPage later feeds with images. restoreScreen
 * either asks to connect, starts connectStream on a new thread, or refreshes the view of a session
 * already negotiating. connectStream maps security and authentication failures to dialogs.
 * onResult handles dialog answers, volume, play/pause, forwarding, bookmarks and the menu, and
 * RadioWatcher runs between onShow and saveScreen.
 */
package app.ui;

import com.lorvotro.sr.Main;

public final class RadioScreen extends ApplicationUI {
    /**
     * Receives track name, volume and progress updates from this screen's methods.
     */
    private RadioInfoScreen trackInfo;
    /**
     * Play control enabled when playback pauses (onResult 215, dismissDialog); control2 is its
     * counterpart for the playing state.
     */
    private Container control1;
    private Container control2;

    static {
        UIManager.getInstance().homeScreenId.equals("RADIO");
    }

    public RadioScreen() {
        this.identifier = "RADIO";
        // One LayoutApplier owns the screen and both control containers, so images passed to
        // setPage reach all of them.
        LayoutApplier layoutApplier = new LayoutApplier();
        this.owner = layoutApplier;
        Radio radio;
        // The null test only guards the listener assignment; the registry must hold RADIO, since
        // radio is dereferenced further down.
        if ((radio = (Radio) ApplicationRegistry.getInstance().find("RADIO")) != null && radio.playerListener == null) {
            radio.playerListener = this;
        }
        Container container;
        (container = new Container("cpane")).owner = layoutApplier;
        addChild(container);
        this.control2 = new Container("control2") {
            {
                this.owner = layoutApplier;
                addChild(new SoftButton("bPlay", 83040, 82300));
            }

            public final void layout() {
                // Centres the control vertically in its parent: with parent height 120 and own
                // height 40, 40 is added to posY.
                setY(this.posY + ((this.parent.getHeight2() - getHeight2()) / 2));
                super.layout();
            }
        };
        this.control1 = new Container("control1") {
            {
                this.owner = layoutApplier;
                addChild(new SoftButton("bPlay", 83040, 82300));
            }

            public final void layout() {
                setY(this.posY + ((this.parent.getHeight2() - getHeight2()) / 2));
                super.layout();
            }
        };
        // Child order follows the pause state: playing adds control1 first, paused adds control2
        // first, and with no playback neither is added.
        if (radio.getPlayback() != null) {
            if (!radio.getPlayback().paused) {
                container.addChild(this.control1);
                container.addChild(this.control2);
            } else {
                container.addChild(this.control2);
                container.addChild(this.control1);
            }
        }
        addChild(new TextLabel("caption", (String) ResourceManager.getInstance().getLocalized("lbl_title_music_cast")));
        this.trackInfo = new RadioInfoScreen(layoutApplier, "", "");
        addChild(this.trackInfo);
        addChild(new ImageItem("buttons_panel"));
        addChild(new SoftButton("bMenu", 3206, 306, this));
        addChild(new SoftButton("bFive", 3207, 307, this));
        // The return button, whose code 305 opens the exit dialog, exists only in ergonomic mode.
        if (ApplicationUI.ergonomicMode) {
            addChild(new SoftButton("bReturn", 3205, 305, this));
        }
        // Each button's second number matches an onResult case: 213 forward, 214 bookmark, 215
        // play/pause, 209 volume down and 208 volume up.
        SoftButton rightButton = new SoftButton("bRight", 3213, 213, this);
        addChild(rightButton);
        applyKeys(rightButton, ApplicationUI.keyOk);
        SoftButton leftButton = new SoftButton("bLeft", 3214, 214, this);
        addChild(leftButton);
        applyKeys(leftButton, ApplicationUI.keyUp);
        SoftButton centerButton = new SoftButton("", 3215, 215, this);
        addChild(centerButton);
        applyKeys(centerButton, ApplicationUI.keyClear);
        SoftButton downButton = new SoftButton("bDown", 3209, 209, this);
        addChild(downButton);
        applyKeys(downButton, ApplicationUI.keyRight);
        SoftButton upButton = new SoftButton("bUp", 3208, 208, this);
        addChild(upButton);
        applyKeys(upButton, ApplicationUI.keyLeft);
    }

    /**
     * Prepares a reconnect by showing the current volume, marking the radio negotiating and
     * zeroing progress; onResult calls it before the reconnect thread.
     */
    private void startPlayback() {
        Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
        this.trackInfo.setVolume(radio.getPlayback().getVolume());
        radio.negotiating = true;
        resetProgress();
    }

    public final void restoreScreen() {
        Radio radio;
        // Three states: not negotiating with auth needed asks through the msg_connection dialog,
        // answered in onResult case 1000106; not negotiating without auth connects at once;
        // negotiating only refreshes the view.
        if (!(radio = (Radio) ApplicationRegistry.getInstance().find("RADIO")).negotiating && radio.needsAuthentication()) {
            showDialog((String) ResourceManager.getInstance().getLocalized("msg_connection"), "ConfirmDialog");
        } else if (!radio.negotiating && !radio.needsAuthentication()) {
            this.trackInfo.applyVolume(radio.getPlayback().getVolume(), false);
            radio.negotiating = true;
            resetProgress();
            // connectStream runs on its own thread, so this method returns before identify and
            // start finish.
            new Thread() {
                public final void run() {
                    connectStream();
                }
            }.start();
        } else if (radio.negotiating) {
            this.trackInfo.setVolume(radio.getPlayback().getVolume());
            RadioWatcher.getInstance().start(this.trackInfo);
            TrackInfo trackInfo;
            // A track is shown only after the player has started; before that, the radio's status
            // message fills the track line.
            if ((trackInfo = radio.getCurrentTrack()) != null && radio.playerStarted) {
                showTrack(trackInfo);
            } else if (!radio.playerStarted) {
                this.trackInfo.setTrackName(radio.statusMessage);
            }
            // Position and total time are shown while a description is ready or audio plays;
            // otherwise progress is zeroed unless the radio is forwarding.
            if (radio.descriptionReady || radio.isPlaying()) {
                this.trackInfo.setPreviousTrack2(StreamUtil.formatDuration((int) radio.getPlayback().getPosition()));
                this.trackInfo.setTotalTime((int) radio.getTrackTime());
            } else if (!radio.forwarding) {
                resetProgress();
            }
            this.trackInfo.requestRepaint();
        }
    }

    public final void onShow() {
        ApplicationRegistry.getInstance().find("RADIO");
        // Avoids starting the watcher twice when restoreScreen has already started it.
        if (!RadioWatcher.getInstance().isRunning()) {
            RadioWatcher.getInstance().start(this.trackInfo);
        }
    }

    public final void saveScreen() {
        super.saveScreen();
        // The watcher stops after the base saveScreen runs.
        RadioWatcher.getInstance().stop();
    }

    public final void setPage(ImageCache images) {
        ((LayoutApplier) this.owner).setProperties(images);
    }

    public final void connectStream() {
        Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
        try {
            // identify runs before start, so start is skipped when identification throws.
            radio.identify();
            radio.start();
        } catch (SecurityException e) {
            showDialog((String) ResourceManager.getInstance().getLocalized("error_security_exception"), "ConfirmOkDialog");
        } catch (AuthException authException) {
            // Code 2 is what SubscriptionChecker throws for an update notice; the url and message
            // are kept so that onResult case 1000104 quits when this dialog is answered.
            if (authException.code == 2) {
                this.errorUrl = radio.settings.containsKey("url") ? (String) radio.settings.get("url") : null;
                this.errorMessage = authException.getMessage();
                showDialog(this.errorMessage, "ConfirmDialog");
            } else if (!authException.getMessage().equals((String) ResourceManager.getInstance().getLocalized("error_roaming")) && !authException.getMessage().equals((String) ResourceManager.getInstance().getLocalized("error_wrong_protocol"))) {
                showDialog(authException.getMessage(), "ConfirmDialog");
            } else {
                showDialog(authException.getMessage(), "MessageDialog");
            }
        } catch (Exception e) {
            // Any other failure is only printed and no dialog is shown.
            e.printStackTrace();
        }
    }

    public final void onResult(ValueSource data, int result) {
        super.onResult(data, result);
        Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
        ResourceManager resourceManager = ResourceManager.getInstance();
        // Handles input only when readByte returns 0; the dialog block breaks only out of its own
        // switch, so the result is then also matched against the button codes.
        if (data.readByte() == 0) {
            switch (data.getSize()) {
                case 200104: {
                    switch (result) {
                        case 1000104: {
                            // With no dialog, or with the stored update message, the answer
                            // dismisses and quits; otherwise it quits unless the dialog is the
                            // exit question or a PopUp.
                            if (this.dialog == null || this.dialog.message.equals(this.errorMessage)) {
                                dismissDialog();
                                Main.quit();
                                break;
                            }
                            if (!this.dialog.message.equals((String) ResourceManager.getInstance().getLocalized("msg_exit")) && !this.dialog.dialogType.equals("PopUp")) {
                                Main.quit();
                            }
                            this.dialog = null;
                            break;
                        }
                        case 1000106: {
                            if (this.dialog != null) {
                                this.dialog.hide();
                                if (this.dialog.message.equals(resourceManager.getLocalized("msg_connection"))) {
                                    // startPlayback has just set negotiating, so the thread
                                    // normally releases the radio before calling connectStream.
                                    startPlayback();
                                    new Thread() {
                                        public final void run() {
                                            if (radio.negotiating) {
                                                radio.release();
                                            }
                                            connectStream();
                                        }
                                    }.start();
                                } else if (this.dialog.message.equals(resourceManager.getLocalized("msg_exit"))) {
                                    Main.quit();
                                }
                            }
                            this.dialog = null;
                            break;
                        }
                    }
                    break;
                }
            }
            switch (result) {
                case 208: {
                    // Up and down change the volume by 10, and the display is redrawn from the
                    // playback's own value.
                    radio.getPlayback().adjustVolume(10);
                    this.trackInfo.setVolume(radio.getPlayback().getVolume());
                    return;
                }
                case 209: {
                    radio.getPlayback().adjustVolume(-10);
                    this.trackInfo.setVolume(radio.getPlayback().getVolume());
                    return;
                }
                case 215: {
                    // Ignored until the player has started; pausing enables control1 and resuming
                    // through fetchObject enables control2, matching dismissDialog.
                    if (!radio.playerStarted) break;
                    if (!radio.getPlayback().paused) {
                        this.control1.enabled = true;
                        this.control1.requestRepaint();
                        radio.pause();
                        return;
                    }
                    radio.fetchObject();
                    this.control2.enabled = true;
                    this.control2.requestRepaint();
                    return;
                }
                case 305: {
                    showDialog((String) ResourceManager.getInstance().getLocalized("msg_exit"), "ConfirmDialog");
                    break;
                }
                case 306: {
                    radio.setTitle((String) resourceManager.getLocalized("lbl_menu"));
                    UIManager.getInstance().showScreen("RADIOMENU");
                    break;
                }
                case 307:
                case 214: {
                    // Both the left and five buttons bookmark; bookmarkCurrent runs either way,
                    // but the PopUp appears only when a player exists.
                    radio.bookmarkCurrent();
                    if (radio.getPlayback().hasPlayer()) {
                        showDialog((String) ResourceManager.getInstance().getLocalized("msg_bookmark_added"), "PopUp");
                    }
                    break;
                }
                case 213: {
                    // Forward applies only while a player exists and is not paused; the track info
                    // is repainted regardless.
                    if (radio.getPlayback().hasPlayer()) {
                        if (!radio.getPlayback().paused) {
                            radio.forward();
                        }
                    }
                    if (this.trackInfo == null) break;
                    this.trackInfo.requestRepaint();
                }
            }
        }
    }

    public final void updateTitle() {
        Radio radio = (Radio) ApplicationRegistry.getInstance().find("RADIO");
        this.trackInfo.setRadioTitle(radio.getSelectedName());
        this.trackInfo.requestRepaint();
    }

    public final void dismissDialog() {
        super.dismissDialog();
        Radio radio;
        // When a dialog closes, the control for the present state is re-enabled: control1 while
        // paused, control2 while playing.
        if ((radio = (Radio) ApplicationRegistry.getInstance().find("RADIO")).getPlayback() != null) {
            if (radio.getPlayback().paused) {
                this.control1.enabled = true;
                this.control1.requestRepaint();
            } else {
                this.control2.enabled = true;
                this.control2.requestRepaint();
            }
        }
    }

    public final void setTitle(String title) {
        this.trackInfo.setTrackName(title);
        this.trackInfo.requestRepaint();
    }

    public final void showTrack(TrackInfo trackInfo) {
        this.trackInfo.setTrackInfo(trackInfo.artist, trackInfo.title);
    }

    public final void resetProgress() {
        // Both progress values go to 0, as shown before a stream is connected.
        this.trackInfo.computeY(0);
        this.trackInfo.setTotalTime(0);
    }
}

/*
 * Drives a streaming radio session. It builds a playback source from its settings, reacts in
 * handleEvent to numeric event codes from that source, feeds buffered data to a lazily created
 * MediaPlayer, and reports failures to listeners as ErrorInfo dialogs. start creates the source,
 * points the source's adapter at this object and connects; release tears the source down and nulls
 * it, so the next start builds a new one. It also builds the menu lists for the current title,
 * keeps a history of played tracks and enforces pause and inactivity timeouts from timer
 * callbacks.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Radio extends ErrorHandler2 {

	/**
	 * Fetches the URL stored under firsturl. On a status from 200 to 298, the body is parsed by a
	 * stream reader whose listener copies mc-url-authentication into the settings. A 404 shows
	 * error_no_server. Any other status, a null body or a missing firsturl leaves the settings
	 * unchanged.
	 */
	private final void fetchAuthentication(final Refreshable ui) {
		String mcUrl = (String) Radio.this.settings.get("firsturl");
		if (mcUrl == null) {
			return;
		}
		NetworkWrapper r;
		if ((r = Radio.super.resources.fetch(mcUrl, null, ui)) == null) {
			return;
		}
		byte[] content;
		if ((content = (byte[]) r.data) != null && r.httpCode > 199 && r.httpCode < 299) {
			ByteArrayInputStream in = new ByteArrayInputStream(content);
			Listener reader;
			(reader = StreamReaderFactory.createReader(StreamReaderFactory.context, in)).onSelect(new AbstractListener() {

				public final void onResult(final Object object, final String message) {
					Hashtable props;
					if ((props = (Hashtable) object) != null) {
						String authUrl = (String) props.get("mc-url-authentication");
						if (authUrl != null) {
							Radio.getSettings(Radio.this).put("mc-url-authentication", authUrl);
						}
					}
				}
			});

			// Reading starts only here, after the listener is attached, and the stream is closed
			// once onStart returns.
			reader.onStart();
			StreamUtil.closeStream(in);
		} else if (r.httpCode == 404) {
			Radio.this.showError((String) Radio.this.resources.getLocalized("error_no_server"), "MessageDialog");
		}
	}

	public Radio(final EventDispatcher adapter, final ResourceManager resources, final Storage context) {
		super(adapter, resources, context);
		addListener(UIManager.getInstance());
		statusMessage = (String) ResourceManager.getInstance().getLocalized("msg_connecting");
		// Registers with the application registry only when the handleActivity setting is exactly
		// on.
		if (AppConfig.getSetting("handleActivity") != null && AppConfig.getSetting("handleActivity").equals("on")) {
			ApplicationRegistry.getInstance().addListener(this);
		}
	}

	/**
	 * native_rtsp, which start reads before this call, selects NativeRtspPlayer. Otherwise
	 * audio-source-type must be fifo or datasource; any other value, including a missing one,
	 * throws IllegalArgumentException. On this path too_long_pause is parsed as milliseconds with
	 * a default of 540000 (nine minutes), and a non-numeric value throws NumberFormatException.
	 */
	private PlaybackController createSource(final Hashtable table) {
		AbstractPlaylist source;
		if (nativeRtsp) {
			source = new NativeRtspPlayer();
		} else {
			String requestType = (String) this.settings.get("audio-source-type");
			tooLongPauseMillis = table.get("too_long_pause") != null ? Integer.parseInt((String) table.get("too_long_pause")) : 540000;
			Log.logLine(new StringBuffer().append("*****   2 Long Pause :: ").append(tooLongPauseMillis).append("   *****").toString());
			Log.logLine(new StringBuffer().append("*****   SourceType :: ").append(requestType).append("   *****").toString());
			if ("fifo".equals(requestType)) {
				source = new RtspPlayer(table);
			} else if ("datasource".equals(requestType)) {
				source = new DataSourcePlayer(table);
			} else {
				throw new IllegalArgumentException(new StringBuffer().append("Type de source erroné :: ").append(requestType).toString());
			}
		}
		return (PlaybackController) source;
	}

	public final void refresh() {
		if (this.radioSource != null) {
			fetchObject();
		}
	}

	public final String getName() {
		return "RADIO";
	}

	/**
	 * The previous title is kept only when the current one is non-empty. So the first title leaves
	 * previousTitle empty, and swapTitle does nothing until a second title arrives.
	 */
	public final void setTitle(final String title) {
		if (this.currentTitle.length() > 0) {
			this.previousTitle = this.currentTitle;
		}
		this.currentTitle = title;
	}

	/**
	 * Builds rows for the screen named by currentTitle by comparing it with localized labels. The
	 * main menu gets fixed entries; the predefined and custom lists get channel names from the
	 * source's history and queue; previous tracks and bookmarks get artist - title text. Channel
	 * and bookmark lists stay empty until setup code 5 has arrived, and an unmatched title yields
	 * an empty vector.
	 */
	public final Vector getMenuItems() {
		Vector items = new Vector();
		PlaybackController source = this.radioSource;
		String local = (String) Radio.this.resources.getLocalized("lbl_menu");
		if (this.currentTitle.equals(local)) {
			items.addElement((String) Radio.this.resources.getLocalized("lbl_menu_radio_custom"));
			items.addElement((String) Radio.this.resources.getLocalized("lbl_menu_radio_predefined"));
			items.addElement((String) Radio.this.resources.getLocalized("lbl_menu_nowplaying"));
			items.addElement((String) Radio.this.resources.getLocalized("lbl_menu_bookmark"));
			items.addElement((String) Radio.this.resources.getLocalized("lbl_menu_subscription"));
			items.addElement((String) Radio.this.resources.getLocalized("lbl_menu_previous_tracks"));
			items.addElement((String) Radio.this.resources.getLocalized("lbl_menu_music_store"));
			items.addElement((String) Radio.this.resources.getLocalized("lbl_menu_help"));
			items.addElement((String) Radio.this.resources.getLocalized("lbl_menu_exit"));
		} else 
			if (this.currentTitle.equals((String) Radio.this.resources.getLocalized("lbl_menu_radio_predefined"))) {

				if (this.setupDone && source.getHistory() != null) {

					Enumeration channelList = source.getHistory().elements();
					while (channelList.hasMoreElements()) {
						items.addElement(((Channel) channelList.nextElement()).name);
					}
				}
			} else 
				if (this.currentTitle.equals((String) Radio.this.resources.getLocalized("lbl_menu_radio_custom"))) {

					if (this.setupDone && source.getQueue() != null) {
						Enumeration channelList2 = source.getQueue().elements();
						while (channelList2.hasMoreElements()) {
							items.addElement(((Channel) channelList2.nextElement()).name);
						}
					}
				} else 
					if (this.currentTitle.equals((String) Radio.this.resources.getLocalized("lbl_menu_previous_tracks"))) {

						Enumeration tracks = trackHistory.elements();

						while (tracks.hasMoreElements()) {
							TrackInfo t = (TrackInfo) tracks.nextElement();

							items.addElement(new StringBuffer().append(t.artist).append(" - ").append(t.title).toString());
						}
					} else 
						if (this.currentTitle.equals((String) Radio.this.resources.getLocalized("lbl_menu_bookmark"))) {
							if (this.setupDone) {
								BookmarkList playerList = source.getPlayer();
								if (playerList != null) {
									Enumeration bookmarks = playerList.bookmarks.elements();
									while (bookmarks.hasMoreElements()) {
										Track track = (Track) bookmarks.nextElement();
										items.addElement(new StringBuffer().append(track.artist).append(" - ").append(track.title).toString());
									}
								}
							}
						}
		return items;
	}

	public final void swapTitle() {
		if (this.previousTitle.length() > 0) {
			String temp = this.currentTitle;
			this.currentTitle = this.previousTitle;
			this.previousTitle = temp;
		}
	}

	/**
	 * The main menu, previous-tracks and bookmark titles use the menu icon; every other title uses
	 * the next-item icon.
	 */
	public final Image getItemImage() {
		Image image = null;
		if (this.currentTitle.equals((String) this.resources.getLocalized("lbl_menu")) || this.currentTitle.equals((String) this.resources
				.getLocalized("lbl_title_previous_tracks")) || this.currentTitle.equals((String) this.resources.getLocalized("lbl_title_bookmark"))) {
			image = UIManager.getInstance().screen.getImage("menu_item.img");
		} else {
			image = UIManager.getInstance().screen.getImage("next_item.img");
		}
		return image;
	}

	public final Image getSelectedItemImage() {
		Image image = getItemImage();

		if (this.currentTitle.equals((String) this.resources.getLocalized("lbl_menu")) || this.currentTitle.equals((String) this.resources
				.getLocalized("lbl_title_previous_tracks")) || this.currentTitle.equals((String) this.resources.getLocalized("lbl_title_bookmark"))) {
			image = UIManager.getInstance().screen.getImage("menu_item_sel.img");
		} else {
			image = UIManager.getInstance().screen.getImage("next_item_sel.img");
		}

		return image;
	}

	/**
	 * Created on first use, with this object as its listener and the UI manager added as a further
	 * listener; later calls return the same player.
	 */
	public final MediaPlayer getPlayback() {
		this.settings.get("audio-source-type");
		if (this.playbackControl == null) {
			this.playbackControl = new MediaPlayer();
			this.playbackControl.listener = this;
			this.playbackControl.addListener(UIManager.getInstance());
		}
		return this.playbackControl;
	}

	/**
	 * Dispatches event codes reported by sources; -9, -120, -1200, -12000 and -3 are among the
	 * values DataSourcePlayer.onStatus passes to selectItem. Codes 1005 and 401 also close the
	 * player and release the source before the dialog is shown.
	 */
	public final void handleEvent(final int eventIndex) {
		switch (eventIndex) {
			case -1200:
				getPlayback().prefetch();
				break;
			case -12000:
				if (this.radioSource instanceof RtspBase) {
					((RtspBase) this.radioSource).open();
					getPlayback().realize();
				}
				break;
			case -12:
				showError((String) Radio.this.resources.getLocalized("error_too_long_pause"), "ConfirmDialog");
				break;
			case -9:
				stopAudio();
				// Clearing forwarding lets the next forward() request a new item.
				this.forwarding = false;
				break;
			case 1005:
				stopAudio();
				release();
				showError((String) Radio.this.resources.getLocalized("error_subscription_expired"), "ConfirmDialog");
				break;
			case -10:
				// Track info is re-read from the source before descriptionReady is set, so readers
				// of that flag see the new track.
				refreshTrack(true);
				if (!this.isPlaying() && this.playerListener != null) {
					this.playerListener.resetProgress();
				}
				this.descriptionReady = true;
				Log.logLine(new StringBuffer().append("description is ready:").append(this.getCurrentTrack()).toString());
				break;
			case -3:
				Log.logLine(new StringBuffer().append("SMARTRADIO.START: isPlayerStarted").append(this.playerStarted).toString());
				// On the first start after a close or forward, the source's buffer goes to the
				// player and the screen is shown. If the player has already started, only a paused
				// player is restarted.
				if (!this.playerStarted) {
					this.playerStarted = true;
					this.nextPending = false;
					this.currentObject = ((RtspBase) this.radioSource).getBufferState();
					getPlayback().setSource(this.currentObject);
					setPaused(false);
					if (this.playerListener != null) {
						this.playerListener.onShow();
					}
					refreshTrack(true);
				} else if (getPlayback().paused) {
					getPlayback().restart();
					setPaused(false);
				}
				this.statusMessage = (String) Radio.super.resources.getLocalized("msg_buffering");
				break;
			case -120:
				Object source;
				// Nothing opens when the source is not RTSP-based or has no buffer yet.
				if (this.radioSource instanceof RtspBase && (source = ((RtspBase) this.radioSource).getBufferState()) != null) {
					getPlayback().open(source);
				}
				break;
			case 1:
				setStatus("msg_negotiating");
				this.negotiating = true;
				break;
			case 2:
				showError((String) Radio.this.resources.getLocalized("error_gateway_disconnected"), "ConfirmDialog");
				break;
			case 6:
				break;
			case 401:
				stopAudio();
				release();
				showError((String) Radio.this.resources.getLocalized("error_stream_401"), "ConfirmDialog");
				break;
			case 455:
				showError((String) Radio.this.resources.getLocalized("error_stream_455"), "ConfirmDialog");
				break;
			case 451:
				showError((String) Radio.this.resources.getLocalized("error_stream_451"), "MessageDialog");
				break;
			case 500:
				showError((String) Radio.this.resources.getLocalized("error_stream_500"), "ConfirmDialog");
				break;
			case 501:
				showError((String) Radio.this.resources.getLocalized("error_stream_501"), "MessageDialog");
				break;
			case 5:
				// Setup is finished, so selectedChannel, which may hold a numeric id, is turned
				// into a name. With no selection, the first history channel is used; otherwise the
				// id is looked up in history, then in the queue. For example, id 42 with history
				// holding channel 42 named Jazz gives Jazz, while a value not starting with a
				// digit resolves to null.
				this.setupDone = true;
				this.currentObject = this.radioSource.getValue();
				Log.logLine(new StringBuffer().append("Setup ok, Radio inited ").append(this.statusMessage).toString());

				Vector history;
				if ((history = this.radioSource.getHistory()) != null && !history.isEmpty()) {
					if (this.selectedChannel == null) {
						this.selectedChannel = ((Channel) history.elementAt(0)).name;
					} else {
						String s = findChannelName(history, this.selectedChannel);
						if (s == null) {
							s = findChannelName(this.radioSource.getQueue(), this.selectedChannel);
						}
						this.selectedChannel = s;
					}
				}
				this.setStatus("msg_buffering");
				if (this.playerListener != null) {
					this.playerListener.updateTitle();
				}

			default:
				break;
		}

	}

	/**
	 * While the status line reads negotiating, a negotiation error shown in a MessageDialog
	 * replaces the given message in the exception; the passed message still goes to
	 * notifyListeners. Only error_no_server gets code 404; every other message uses -100.
	 */
	public final void showError(final String message, final String dialog) {
		String dialogName = dialog;
		if (this.statusMessage == null) {
			this.statusMessage = "unknown status";
		}
		RuntimeException exception;
		if (this.statusMessage.equals((String) Radio.this.resources.getLocalized("msg_negotiating"))) {
			exception = new RuntimeException((String) Radio.this.resources.getLocalized("error_stream_negotiation"));
			dialogName = "MessageDialog";
		} else if (this.statusMessage.equals((String) Radio.this.resources.getLocalized("msg_negotiating"))) {
			exception = new RuntimeException((String) Radio.this.resources.getLocalized("error_stream_buffering"));
			dialogName = "MessageDialog";
		} else {
			exception = new RuntimeException(message);
		}
		int errorCode = -100;
		if (message.equals((String) Radio.this.resources.getLocalized("error_no_server"))) {
			errorCode = 404;
		}
		notifyListeners(message, new ErrorInfo(this, exception, getErrorMessage(exception, "preview"), dialogName, errorCode));
	}

	/**
	 * Acts only when hasPlayer is true; the current track's product id, artist and title become a
	 * Track handed to the source.
	 */
	public final void bookmarkCurrent() {
		if (getPlayback().hasPlayer()) {
			TrackInfo track = this.getCurrentTrack();
			this.radioSource.setTrack(new Track(track.productId, track.artist, track.title));
		}
	}

	public final void bookmarkTrack(final TrackInfo track) {
		if (getPlayback().hasPlayer()) {
			this.radioSource.setTrack(new Track(track.productId, track.artist, track.title));
		}
	}

	/**
	 * Returns an empty string when nothing is selected or when the selection is still an
	 * unresolved numeric id.
	 */
	public final String getSelectedName() {
		String name = "";
		if (this.selectedChannel != null) {
			name = this.selectedChannel;
			if (Character.isDigit(name.charAt(0))) {
				name = "";
			}
		}
		return name;
	}

	/**
	 * Appends the track unless StreamUtil.containsTrack finds it in trackHistory, then shifts the
	 * last/previous pair. With lastTrack A and a new track B, previousTrack becomes A and
	 * lastTrack is taken from currentTrack.
	 */
	public final void recordTrack(final TrackInfo track) {
		if (!StreamUtil.containsTrack(this.trackHistory, track)) {
			this.trackHistory.addElement(track);
		}
		if (track != null) {
			if (this.lastTrack != null && !this.lastTrack.equals(track)) {
				this.previousTrack = this.lastTrack;
			}

			if (!this.currentTrack.equals(this.lastTrack)) {
				this.lastTrack = this.currentTrack;
			}
		}
	}

	/**
	 * State 0 (closed) reopens an RTSP source and calls getValue if that source was paused. State
	 * -12345 (end of media) records the track, closes the player and sets nextPending, so
	 * DataSourcePlayer's -9 status continues to the next item instead of stopping.
	 */
	public final void onPlayerState(final int state) {
		if (state == 0) {
			Log.logLine("player state changed:closed");
			this.playerStarted = false;
			if (this.radioSource instanceof RtspBase) {
				((RtspBase) this.radioSource).open();
				if (((RtspBase) this.radioSource).paused) {
					Log.logLine("rtsp was paused:play");
					this.radioSource.getValue();
				}
			}
		} else if (state == -12345) {
			Log.logLine("player state changed:endOfMedia");
			recordTrack(this.getCurrentTrack());
			stopAudio();
			if (this.radioSource instanceof RtspBase) {
				this.nextPending = true;
			}
		}
	}

	/**
	 * A paused RTSP source whose player is still ready is resumed with getValue, marked
	 * nextPending, and its player is closed. Otherwise a skip is requested once, and repeat calls
	 * are ignored until handleEvent -9 clears forwarding.
	 */
	public final void forward() {
		this.setStatus("msg_next_waiting");
		this.playerStarted = false;
		recordTrack(getCurrentTrack());
		if (this.radioSource instanceof RtspBase && ((RtspBase) this.radioSource).paused && isPlaying()) {
			this.radioSource.getValue();
			Log.logLine("radio.forward()-play");
			this.nextPending = true;
			if (isPlaying()) {
				stopAudio();
			}
		} else if (!this.forwarding) {
			Log.logLine("radio.forward()-forward");
			this.forwarding = true;
			this.setStatus("msg_next_waiting");
			this.descriptionReady = false;

			Object object;
			// getKey's result replaces currentObject only when it is non-null.
			if ((object = this.radioSource.getKey()) != null) {
				this.currentObject = object;
			}
		}
	}

	public final void pause() {
		// setPaused records the pause start that onTimer compares with tooLongPauseMillis.
		this.setPaused(true);
		if (this.radioSource != null) {
			this.radioSource.stop();
		}
		getPlayback().pause();
	}

	public final Object fetchObject() {
		return this.radioSource.getValue();
	}

	public final boolean isPlaying() {
		return getPlayback().isReady();
	}

	/**
	 * Runs only when AutentificationIsNeeded is yes. It copies the stored authentication URL into
	 * settings, runs the subscription check, then takes the selected channel from userradioid.
	 */
	public final void identify() throws AuthException {
		setStatus("msg_indentifying");
		if (needsAuthentication()) {
			String url;
			if ((url = super.resources.getPreference("mc-url-authentication")) != null && settings != null) {
				settings.put("mc-url-authentication", url);
			}
			SubscriptionChecker checker = new SubscriptionChecker();
			checker.authenticate();

			if (this.settings != null) {
				this.selectedChannel = (String) this.settings.get("userradioid");
			}
		}
	}

	public final boolean needsAuthentication() {
		return matchesSetting("AutentificationIsNeeded", "yes");
	}

	/**
	 * The stored value is lower-cased and trimmed before comparing, so ' Yes ' matches yes; a
	 * missing key gives false.
	 */
	private boolean matchesSetting(final String key, final String value) {
		return this.settings.containsKey(key) && ((String) this.settings.get(key)).toLowerCase().trim().equals(value);
	}

	public final void start() {

		// nativeRtsp must be set before createSource, which reads it.
		this.nativeRtsp = this.matchesSetting("native_rtsp", "true");

		// An existing source is reused; only release() clears it.
		if (this.radioSource == null) {
			this.radioSource = createSource(this.settings);
		}
		((AbstractPlaylist) this.radioSource).adapter = this;
		// nextPending starts true, so a -9 status during startup advances rather than stops.
		this.nextPending = true;
		this.setStatus("msg_connecting");
		this.connect();

	}

	public final String identifyWith(final Refreshable ui) throws AuthException {
		setStatus("msg_indentifying");
		SubscriptionChecker checker = new SubscriptionChecker();
		return checker.getSubscriptionUrl(ui);
	}

	/**
	 * Saves the URL found by fetchAuthentication as a preference and returns it, or returns null
	 * when none was found.
	 */
	public final String authenticate(final Refreshable ui) {
		setStatus("msg_indentifying");
		this.fetchAuthentication(ui);
		String url;
		if ((url = (String) this.settings.get("mc-url-authentication")) != null) {
			super.resources.setPreference("mc-url-authentication", url);
		}
		return url;
	}

	/**
	 * Needs radioSource to be set; start() calls this right after creating or reusing the source.
	 */
	public final void connect() {
		this.radioSource.release();
	}

	/**
	 * Calls start() on the old source, clears the pause and description state, and drops the
	 * source so the next start() creates a fresh one.
	 */
	public final void release() {
		if (this.radioSource != null) {
			this.radioSource.start();
		}
		this.descriptionReady = false;
		this.setPaused(false);
		this.radioSource = null;
		System.gc();
	}

	public final void stopAudio() {
		getPlayback().close();
	}

	public final Vector getAlternateChannels() {
		return this.radioSource.getQueue();
	}

	/**
	 * Only ids starting with a digit are searched, and they are parsed as long, so text like 12a
	 * throws NumberFormatException. Null entries are skipped and the first match in channels wins.
	 * The alternate queue is searched only when channels has no match, and no match at all returns
	 * null.
	 */
	private String findChannelName(final Vector channels, final String targetId) {
		String foundName = null;
		if (Character.isDigit(targetId.charAt(0))) {
			long id = Long.parseLong(targetId);
			Enumeration channelList = channels.elements();
			while (channelList.hasMoreElements()) {
				Channel channel;
				if ((channel = (Channel) channelList.nextElement()) != null && channel.channelId == id) {
					foundName = channel.name;
					break;
				}
			}

			Vector queue;
			if (foundName == null && (queue = this.getAlternateChannels()) != null) {

				Enumeration enumeration = queue.elements();
				Channel channel;
				do {
					if (!enumeration.hasMoreElements()) {
						return foundName;
					}
				} while ((channel = (Channel) enumeration.nextElement()) == null || channel.channelId != id);

				foundName = channel.name;
			}
		}

		return foundName;
	}

	public final Vector getChannels() {
		return this.radioSource.getHistory();
	}

	public final void seek(final long offset) {
		this.radioSource.setPosition(offset);
	}

	public final TrackInfo getCurrentTrack() {
		return refreshTrack(false);
	}

	/**
	 * With update true, the track info is re-read from the source and its duration kept for
	 * getTrackTime; otherwise the cached track is returned unchanged.
	 */
	private TrackInfo refreshTrack(final boolean update) {
		if (update) {
			this.currentTrack = this.radioSource.getMediaInfo();
			if (this.currentTrack != null) {
				this.trackTimestamp = this.currentTrack.duration;
			}
		}
		return this.currentTrack;
	}

	public final void setStatus(final String status) {
		this.statusMessage = (String) Radio.super.resources.getLocalized(status);
		if (this.playerListener != null) {
			this.playerListener.setTitle(this.statusMessage);
		}
	}

	public final long getTrackTime() {
		// trackTimestamp starts at -1, so this returns 0 before any track info arrives.
		return this.trackTimestamp > 0L ? this.trackTimestamp : 0L;
	}

	public final void setPaused(final boolean r) {
		// Pausing stamps the current time; resuming sets it to 0, which onTimer treats as not
		// paused.
		pauseStartTime = (paused = r) ? System.currentTimeMillis() : 0;
	}

	public final String getLastTrackText() {
		return this.lastTrack != null ? new StringBuffer().append(this.lastTrack.artist).append(" - ").append(this.lastTrack.title).toString() : "";
	}

	public final String getPreviousTrackText() {
		return this.previousTrack != null ? new StringBuffer().append(this.previousTrack.artist).append(" - ").append(this.previousTrack.title)
				.toString() : "";
	}

	public final String getSubscriptionUrl() {
		return this.settings != null ? (String) this.settings.get("subscriptionurl") : null;
	}

	public final String getHomeShopUrl() {
		return this.settings != null ? (String) this.settings.get("homedshopurl") : null;
	}

	public final String getShopUrl(final String urlArgs) {
		return this.settings != null ? new StringBuffer().append((String) this.settings.get("dshopurl")).append(urlArgs).toString() : null;
	}

	/**
	 * -999 ends the session for inactivity at once. -9999 ends it only after a pause longer than
	 * tooLongPauseMillis, for example 540001 ms against the default 540000. Both paths record the
	 * track, close the player and release the source before the dialog.
	 */
	public final void onTimer(final int reason) {
		if (reason == -999) {
			recordTrack(getCurrentTrack());
			stopAudio();
			release();
			showError((String) Radio.this.resources.getLocalized("error_too_long_inactivity"), "ConfirmDialog");
		} else if (reason == -9999) {
			if (paused && pauseStartTime > 0 && System.currentTimeMillis() - pauseStartTime > tooLongPauseMillis) {
				recordTrack(getCurrentTrack());
				stopAudio();
				release();
				showError((String) Radio.this.resources.getLocalized("error_too_long_pause"), "ConfirmDialog");
			}
		}
	}
	/**
	 * Lets the anonymous listener in fetchAuthentication reach the settings table.
	 */
	public static final Hashtable getSettings(final Radio radio) {
		return radio.settings;
	}

	/**
	 * Name of the screen being shown; getMenuItems and the image getters match it against
	 * localized labels.
	 */
	public String currentTitle;
	public String previousTitle;
	/**
	 * Holds either a numeric channel id from settings or a resolved channel name; event code 5
	 * converts the id form.
	 */
	public String selectedChannel;
	public boolean negotiating;
	private boolean setupDone;
	public boolean playerStarted;
	public boolean descriptionReady;
	private boolean nativeRtsp;
	public PlaybackController radioSource;
	public Vector trackHistory;
	private MediaPlayer playbackControl;
	public Object currentObject;
	public String statusMessage;
	public RadioScreen playerListener;
	private TrackInfo currentTrack;
	private TrackInfo lastTrack;
	private TrackInfo previousTrack;
	private long trackTimestamp;
	public Hashtable settings;
	/**
	 * Read by DataSourcePlayer when a play closes: true continues to the next item, false stops.
	 */
	public boolean nextPending;
	public boolean paused;
	public boolean forwarding;
	private long pauseStartTime;
	/**
	 * Longest allowed pause in milliseconds before onTimer ends the session; createSource may
	 * replace the default.
	 */
	private int tooLongPauseMillis;
	
	{
		this.currentTitle = "";
		this.previousTitle = "";
		this.selectedChannel = null;
		this.negotiating = false;
		this.setupDone = false;
		this.playerStarted = false;
		this.descriptionReady = false;
		this.nativeRtsp = false;
		this.radioSource = null;
		this.trackHistory = new Vector();
		this.trackTimestamp = -1L;
		this.paused = false;
		this.forwarding = false;
		// 9 * 60 * 1000 = 540000 ms, the same nine minutes createSource uses as its default.
		this.tooLongPauseMillis = 9 * 60 * 1000;
	}
}

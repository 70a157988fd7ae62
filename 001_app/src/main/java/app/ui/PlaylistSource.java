/*
 * Supplies playlist data by fetching records over HTTP through ResourceManager URLs. Each record
 * is parsed with a chunks reader into a TreeNode tree and mapped with ResultMapper. The track map,
 * both channel lists and the settings are fetched lazily and cached in fields. release loads the
 * channel lists and settings, which must happen before setTrack uses the settings. start and stop
 * are not supported.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class PlaylistSource extends AbstractPlaylist {
	
	private ResourceManager config;
	private Hashtable trackMap;
	private Vector userChannels;
	private Vector defaultChannels;
	private BookmarkList settings;
	
	private String defaultTrackId;
	private String settingsKey;
	
	public PlaylistSource() {
		this.config = ResourceManager.getInstance();
		// Track id used for track-info requests until setPosition replaces it.
		this.defaultTrackId = "1706";
		this.settingsKey = "IDONT_SCNSOFT";
	}
	
	public final Object getValue() {
		TrackInfo track = findTrack("current");
		// Loads the track map on first use only. A map without a "current" entry makes this throw.
		return track.urlTrack;
	}
	
	public final void start() {
		throw new RuntimeException("Unsupported method");
	}
	
	public final void stop() {
		throw new RuntimeException("Unsupported method");
	}
	
	public final Object getKey() {
		// Unlike getValue, this always refetches track info before reading "next".
		loadTrackInfo(this.defaultTrackId);
		TrackInfo track = findTrack("next");
		return track.urlTrack;
	}
	
	public final void release() {
		selectItem(1);
		loadChannelLists();
		selectItem(5);
		selectItem(-3);
		selectItem(6);
	}
	
	public final BookmarkList getPlayer() {
		return this.settings;
	}
	
	public final void setTrack(Track titleItem) {
		sendSettingUpdate(titleItem);
	}
	
	public final void setPosition(long position) {
		// Stored as a decimal string, for example 42 becomes "42". The cached track map is not
		// cleared, so only the next refetch uses the new id.
		this.defaultTrackId = Long.toString(position);
	}
	
	public final Vector getQueue() {
		return this.userChannels;
	}
	
	public final Vector getHistory() {
		return this.defaultChannels;
	}
	
	public final TrackInfo getMediaInfo() {
		return findTrack("current");
	}
	
	private void loadChannelLists() {
		loadChannels("default");
		loadChannels("user");
		loadSettings();
	}
	
	private TreeNode fetchRecord(String key, String id) {
		// A one-element final array lets the anonymous listener hand the parsed tree back. It
		// stays null when there is no data, the status is not 200, or no record is reported.
		final TreeNode[] results = new TreeNode[1];
		String url = this.config.getFormatted(key, id);
		NetworkWrapper response = this.config.fetch(url, null, null);
		byte[] data;
		if ((data = (byte[]) response.data) != null) {
			if (response.httpCode == 200) {
				ByteArrayInputStream byteInStream = new ByteArrayInputStream(data);
				Listener reader = StreamReaderFactory.createReader(StreamReaderFactory.chunks, byteInStream);
				// the parsed tree is handed back through the listener
				reader.onSelect(new AbstractListener() {
					public final void onResult(Object record, String streamId) {
						results[0] = (TreeNode) record;
					}
				});
				reader.onStart();
				StreamUtil.closeStream(byteInStream);
			}
		}
		return results[0];
	}
	
	private void sendSettingUpdate(Track titleItem) {
		String url = this.config.getFormatted("de-url-settings-updt", Long.toString(titleItem.id));
		this.config.fetch(url, null, null);
		// Requires settings to be loaded, which release does. The bookmark is added locally only
		// if it is absent, and the server response is ignored.
		if (!this.settings.bookmarks.contains(titleItem)) {
			this.settings.bookmarks.addElement(titleItem);
		}
	}
	
	private void loadTrackInfo(String id) {
		TreeNode tree = fetchRecord("de-url-track-info", id);
		this.trackMap = ResultMapper.toProductMap(tree);
	}
	
	private TrackInfo findTrack(String key) {
		if (this.trackMap == null) {
			loadTrackInfo(this.defaultTrackId);
		}
		TrackInfo track = (TrackInfo) this.trackMap.get(key);
		return track;
	}
	
	private void loadChannels(String type) {
		// Each list is fetched at most once; later calls reuse the cached Vector.
		if (type.equals("default")) {
			if (this.defaultChannels == null) {
				this.defaultChannels = parseChannels(type);
			}
		}
		else if (type.equals("user")) {
			if (this.userChannels == null) {
				this.userChannels = parseChannels(type);
			}
		}
	}
	
	private Vector parseChannels(String id) {
		TreeNode tree = fetchRecord("de-url-channels", id);
		return ResultMapper.toMediaEntries(tree);
	}
	
	private void loadSettings() {
		if (this.settings == null) {
			// The fixed settingsKey serves as the record id for the settings request.
			this.settings = ResultMapper.toTrackList(fetchRecord("de-url-settings", this.settingsKey));
		}
	}
}

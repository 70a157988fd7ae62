/*
 * Drives one MIDP Player on an RTSP address built from the adapter's settings. release creates and
 * starts the player, start closes and drops it, stop halts it, and getValue starts it again. All
 * the other accessors return null or do nothing.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Source for native_rtsp=true: the device's own RTSP player on rtsp://streamerIp:streamerPort.
 * It has no station lists, bookmarks or track descriptions.
 */
public final class NativeRtspPlayer extends AbstractPlaylist {
    /**
     * Null until release succeeds, and null again after start closes it.
     */
    private Player player;

    public final void release() {
        try {
            player = Manager.createPlayer("rtsp://" + adapter.settings.get("streamerIp") + ":" + adapter.settings.get("streamerPort"));
            player.start();
        } catch (Exception e) {
            Log.logError("NativeRtspPlayer.connect", e);
            // A failure to create or to start the player is logged, and then selectItem(2) is
            // called.
            selectItem(2);
        }
    }

    public final void start() {
        if (player != null) {
            player.close();
            // Once the field is null, stop and getValue do nothing until release runs again.
            player = null;
        }
    }

    public final void stop() {
        try {
            if (player != null) {
                // Player.stop keeps the player and its media time, so getValue can start it again.
                player.stop();
            }
        } catch (Exception e) {
            Log.logError("NativeRtspPlayer.pause", e);
        }
    }

    public final Object getValue() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            Log.logError("NativeRtspPlayer.play", e);
        }
        // The result is always null, whether or not the player started.
        return null;
    }

    public final Object getKey() {
        return null;
    }

    public final TrackInfo getMediaInfo() {
        return null;
    }

    public final Vector getHistory() {
        return null;
    }

    public final Vector getQueue() {
        return null;
    }

    public final void setPosition(long position) {
    }

    public final void setTrack(Track track) {
    }

    public final BookmarkList getPlayer() {
        return null;
    }
}

/*
 * Abstract base for playback controllers that declares media, history, queue, position and
 * lifecycle operations, and forwards item selection to a shared Radio adapter.
 */
package app.ui;

import java.util.Vector;

public abstract class AbstractPlaylist implements PlaybackController {
    public Radio adapter;

    /**
     * adapter must be assigned before this is called, because the index goes straight to its
     * handleEvent.
     */
    public final void selectItem(int index) {
        this.adapter.handleEvent(index);
    }

    public abstract TrackInfo getMediaInfo();

    public abstract Vector getHistory();

    public abstract Vector getQueue();

    public abstract void setPosition(long j);

    public abstract void setTrack(Track track);

    public abstract BookmarkList getPlayer();

    public abstract void release();

    public abstract Object getKey();

    public abstract Object getValue();

    public abstract void stop();

    public abstract void start();
}

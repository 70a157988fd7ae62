/*
 * Declares a playback resource that can be given a track and a seek position, exposes its queue,
 * history, media info and a bookmark list, and is freed with release.
 */
package app.ui;

import java.util.Vector;

public abstract interface PlaybackController extends Resource {
  public abstract void release();

  public abstract BookmarkList getPlayer();

  public abstract void setTrack(Track track);

  public abstract void setPosition(long position);

  public abstract Vector getQueue();

  public abstract Vector getHistory();

  public abstract TrackInfo getMediaInfo();
}

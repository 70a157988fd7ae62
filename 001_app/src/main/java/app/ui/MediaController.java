/*
 * Contract for a media player that takes byte data, reports whether it is playing, takes mute,
 * volume and attribute settings, and reports status through a StatusListener.
 */
package app.ui;

import java.util.Hashtable;

public interface MediaController {
    Object getData();

    void setData(byte[] data);

    boolean isPlaying();

    void setEnabled(boolean value);

    void setMuted(boolean value);

    void setVolume(int value);

    void reset();

    void stop();

    void setCallback(StatusListener callback);

    void release();

    void setAttributes(Hashtable attributes);
}

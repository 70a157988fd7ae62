/*
 * Wraps an MMAPI Player so it plays on its own thread and its events reach a single Radio listener
 * and registered error listeners. open builds a pending player from a locator string or DataSource
 * and hooks its events; run, started by start, promotes that pending player, starts it and then
 * idles until stopRequested is set. stopAndWait and the run thread coordinate through lock, and
 * pauseLock parks the idle loop while paused, so pause followed by start resumes the same player.
 * The volume is static and shared by every instance, clamped to 0..100 and pushed to the player's
 * VolumeControl.
 */
package app.ui;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.media.protocol.DataSource;

public final class MediaPlayer extends AbstractErrorManager implements Runnable {

    /**
     * Static, so every instance and the event callback read and write one level.
     */
    private static volatile int volume = 50;

    /**
     * Kind of the last source given to setSource: 0 for a locator string, 1 for an InputStream and
     * 2 for a DataSource, which is also the starting value.
     */
    private byte sourceType = 2;


    private volatile StatusDispatcher worker;
    public volatile Radio listener;

    private Object source = null;
    private volatile boolean buffering = false;
    private volatile Player player;
    public Thread thread;
    /**
     * Handshake monitor: stopAndWait waits on it and the play thread notifies it when it ends.
     */
    public Object lock = new Object();
    /**
     * The idle loop waits on this monitor while paused; start and stopAndWait notify it to wake
     * the loop.
     */
    public Object pauseLock = new Object();
    public volatile boolean stopRequested, paused;
    public boolean live;
    /**
     * Created by open and moved into player by run; prefetch and realize act on it before that
     * move.
     */
    private Player pendingPlayer = null;

    /**
     * Position saved by pause and returned by getPosition while paused.
     */
    private long mediaTime;

    public MediaPlayer() {
        recreateWorker();
    }

    public final void start() {
        // An existing player means a resume: the idle loop is woken and the same player is
        // restarted.
        if (player != null) {
            synchronized (pauseLock) {
                paused = false;
                pauseLock.notify();
            }

            try {

                // locator strings are not repositioned
                if (sourceType != 0)
                    restorePosition();
                player.start();
                applyVolume(player, volume);
            } catch (MediaException e) {
                player = null;
                logError("Player.play_() ", e);
                reportError(-2);

                e.printStackTrace();
            }
        } else {

            // No player yet: any old thread is stopped first and the flags are cleared before a
            // new play thread is started.
            synchronized (lock) {
                stopAndWait();

                //remove stop flag
                stopRequested = false;
                paused = false;
                //create the thread and start it
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    public final void stopAndWait() {
        // With no player there is nothing to stop, so this returns without waiting.
        if (player == null)
            return;
        synchronized (lock) {
            try {
                stopRequested = true;
                // A paused thread is woken so its idle loop sees stopRequested and ends.
                synchronized (pauseLock) {//here the thread that is marked "paused" is re-started only to be stopped
                    pauseLock.notify();
                }
                //wait for ending
                if (thread != null)
                    lock.wait();
            } catch (InterruptedException e) {
                //no harm
            }

        }
    }

    public final void close() {

        Log.logLine("STOP&CLOSE player");

        if (player != null) {
            try {
                player.close();
                Log.logLine("PLAYERIMPL:player.closed");

            } catch (Exception e) {
                Log.logLine("PLAYERIMPL:player.closeException");
            } finally {
                player = null;
            }
        } else {
            // Without a player no CLOSED event would arrive, so the listener is notified directly.
            notifyListener(Player.CLOSED);
        }
    }

    public final void pause() {
        log("PAUSE!@");

        try {
            if (player != null) {
                // The position is saved before stopping so start can seek back to it.
                mediaTime = getPosition();
                player.stop();
                paused = true;
            }
        } catch (MediaException e) {
            player = null;

            logError("Player.pause() ", e);
            reportError(-2);

            e.printStackTrace();
        } finally {
            // The worker is replaced whether pause succeeded or failed.
            recreateWorker();
        }

    }

    public final boolean isReady() {
        // Ready means the player has reached STARTED and no buffering event is pending.
        return player != null && player.getState() >= Player.STARTED && !buffering;
    }

    public final void open(Object source) {
        try {
            this.source = source;

            // A String source is used as a locator; any other source is cast to DataSource.
            pendingPlayer = source instanceof String ? Manager.createPlayer((String) source) : Manager.createPlayer((DataSource) source);
            pendingPlayer.addPlayerListener(new PlayerListener() {
                public final void playerUpdate(Player player, String s, Object o) {

                    if (s == PlayerListener.STARTED) {
                        MediaPlayer.this.log("-=STARTED:");
                        applyVolumeTo(MediaPlayer.this, player, getSharedVolume());

                        player.getDuration();

                        setBuffering(MediaPlayer.this, false);
                        notifyListenerOf(MediaPlayer.this, Player.STARTED);


                    } else if (s == PlayerListener.CLOSED) {
                        MediaPlayer.this.log("-==CLOSED==-");
                        notifyListenerOf(MediaPlayer.this, Player.CLOSED);
                    } else if (s == PlayerListener.DEVICE_AVAILABLE) {
                        MediaPlayer.this.log("-==DEVICE_AVAILABLE==-");
                        applyVolumeTo(MediaPlayer.this, player, getSharedVolume());
                    } else if (s == PlayerListener.DEVICE_UNAVAILABLE) {
                        MediaPlayer.this.log("-=DEVICE_UNAVAILABLE=-");
                        applyVolumeTo(MediaPlayer.this, player, getSharedVolume());
                    } else if (s == PlayerListener.END_OF_MEDIA) {
                        MediaPlayer.this.log("--=END_OF_MEDIA==--");
                        notifyListenerOf(MediaPlayer.this, -12345);
                    } else if (s == PlayerListener.RECORD_STARTED) {
                        MediaPlayer.this.log("--=RECORD_STARTED==--");
                    } else if (s == PlayerListener.RECORD_STOPPED) {
                        MediaPlayer.this.log("--=RECORD_STOPPED==--");
                    } else if (s == PlayerListener.RECORD_ERROR) {
                        MediaPlayer.this.log("--=RECORD_ERROR==--");
                    } else if (s == PlayerListener.VOLUME_CHANGED) {
                        try {
                            VolumeControl volumeControl = (VolumeControl) o;
                            // The event data is the VolumeControl; its level becomes the shared
                            // volume.
                            setSharedVolume(volumeControl.getLevel());
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    } else if (s == PlayerListener.BUFFERING_STARTED) {

                        MediaPlayer.this.log("--=BUFFERING_STARTED: player state:" + player.getState());
                        setBuffering(MediaPlayer.this, true);
                    } else if (s == PlayerListener.BUFFERING_STOPPED) {

                        MediaPlayer.this.log("--=BUFFERING_STOPPED: player state:" + player.getState());
                        setBuffering(MediaPlayer.this, false);
                    } else if (s == PlayerListener.ERROR) {

                        MediaPlayer.this.log("--=PLAYER_ERROR: player state:" + player.getState());
                        // Closing the player on error also fires a CLOSED event, which the
                        // listener receives through the branch above.
                        if (player != null) {
                            player.close();
                        }
                    }


                }

            });
        } catch (Exception e) {
            logError("Player.createPlayer ", e);
            reportError(-2);

            e.printStackTrace();

            if (pendingPlayer != null) {
                pendingPlayer.close();
                pendingPlayer = null;
            }
        }

    }

    public final void log(String m) {
        Log.logLine(m);
    }


    private void notifyListener(int state) {
        if (listener != null) {
            listener.onPlayerState(state);
        }
    }

    public final void run() {

        // A stop request made before the thread ran keeps the pending player from being promoted.
        if (!stopRequested) {
            synchronized (lock) {
                log("{run1}");

                if (source != null) {
                    log("{run2}");
                    if (pendingPlayer != null) {
                        log("{run3}");
                        player = pendingPlayer;
                        pendingPlayer = null;
                    }
                }
            }
        }

        // With no player the thread only releases a waiting stopAndWait and ends.
        if (player == null) {

            synchronized (lock) {
                thread = null;
                lock.notify();
            }

            return;
        } else {
            log("{run4}");
            // A paused instance does not restart playback here; start resumes it instead.
            if (player != null && !paused) {
                log("{run5}");
                startPlayer();
            }
        }
    }

    public final void prefetch() {
        // Does nothing unless a pending player exists and is still open.
        if (pendingPlayer == null || pendingPlayer.getState() == Player.CLOSED) {
            return;
        }
        Log2.log("PLAYER prefetched");
        try {
            pendingPlayer.prefetch();
            notifyListener(Player.PREFETCHED);

            Log2.log("PLAYER prefetched");

        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    public final void realize() {
        if (pendingPlayer == null || pendingPlayer.getState() == Player.CLOSED) {
            return;
        }
        Log2.log("PLAYER realize");
        try {

            pendingPlayer.realize();

            notifyListener(Player.REALIZED);

            // realize also prefetches, so listeners get REALIZED then PREFETCHED.
            prefetch();
            Log2.log("PLAYER realized");


        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    public final void startPlayer() {
        //start
        try {

            // getState returns 0 when there is no player, so this branch runs only for a player in
            // state UNREALIZED.
            if (this.getState() == Player.UNREALIZED) {
                Log2.log("PlayerImpl.startPlayer :: prefetch player");
                player.prefetch();
                applyVolume(player, volume);
            }

            player.start();
            paused = false;


        } catch (Exception e) {
            logError("!!!!!!!!!!!!!!!!!!!!Player.realize1() ", e);
            // Errors while starting a DataSource report code -2, all other sources -1.
            if (sourceType == 2)
                reportError(-2);
            else
                reportError(-1);
            e.printStackTrace();
        }

        log("HERE START PLAYER");
        // Blocks the play thread until a stop is requested, and only then clears thread and
        // notifies waiters.
        idleLoop();


        synchronized (lock) {
            thread = null;
            lock.notify();
        }

        return;

    }

    public final void idleLoop() {
        //  now it's just a loop
        //  waiting for stop
        while (!stopRequested) {
            try {
                // Polls every 100 ms for stopRequested.
                Thread.sleep(100);
            } catch (Exception e) {

            }

            synchronized (pauseLock) {
                // Parks the thread until start or stopAndWait notifies pauseLock.
                if (paused && !stopRequested) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    public final void restart() {
        stopAndWait();
        this.start();
    }

    public final void setSource(Object object) {
        this.source = object;
        // Sources of other types leave sourceType unchanged.
        if (source instanceof InputStream) {
            sourceType = 1;
        } else if (source instanceof String) {
            sourceType = 0;
        } else if (source instanceof DataSource) {
            sourceType = 2;
        }

        // The old play thread is stopped and a new one started; the player itself comes from open.
        this.restart();

    }

    public final void adjustVolume(int value) {
        // Example: volume 50 adjusted by +70 is clamped to 100, and by -100 to 0.
        volume += value;
        if (volume > 100) {
            volume = 100;
        } else if (volume < 0) {
            volume = 0;
        }

        applyVolume(player, volume);
    }

    private void applyVolume(Player player, int lvl) {
        // Volume can only be set on a player that is realized and not closed.
        if (player == null || player.getState() == Player.UNREALIZED || player.getState() == Player.CLOSED) {
            return;
        }
        try {
            VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");

            if (volumeControl != null) {
                // Writes the shared level to the control and keeps the level the control returns.
                volume = volumeControl.setLevel(volume);
            }

        } catch (Exception e) {
            reportError(-1);
        }

    }

    public final int getVolume() {
        return volume;
    }

    public final long getPosition() {

        // While paused the saved position is returned unchanged; otherwise it is read again, or -1
        // without a realized player.
        if (!paused) {
            if (player != null && player.getState() > Player.UNREALIZED) {
                mediaTime = player.getMediaTime();
            } else {
                mediaTime = -1;
            }
        }

        return mediaTime;
    }

    private void restorePosition() {
        // Seeks only when a positive position was saved and the player is realized.
        if (player != null && mediaTime > 0 && player.getState() > Player.UNREALIZED) {
            try {
                player.setMediaTime(mediaTime);

            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public final int getState() {
        // 0 stands for no player and differs from every Player state constant.
        return player == null ? 0 : player.getState();
    }

    public final void recreateWorker() {
        if (worker != null) {
            worker.refresh();
        }
        // The previous worker is refreshed before a new one replaces it.
        worker = new StatusDispatcher(2);
    }

    public final boolean hasPlayer() {
        return player != null;
    }

    private void reportError(int COD) {
        String m = null;

        // Code -2 selects the "error_walkman_running" message; any other code selects
        // "error_global".
        if (COD == -2) {

            m = (String) ResourceManager.getInstance().getLocalized("error_walkman_running");

        } else {
            m = (String) ResourceManager.getInstance().getLocalized("error_global");
        }

        final RuntimeException e = new RuntimeException(m);

        notifyListeners(m, new ErrorInfo(this, e, MediaPlayer.this.getErrorMessage(e, "preview"), COD));
    }

    public final void resetPlayer() {
        // Sets the shared volume to 0 before closing the player.
        adjustVolume(-100);
        close();
    }

    public static final int getSharedVolume() {
        return volume;
    }

    public static final void applyVolumeTo(MediaPlayer object, Player player, int level) {
        object.applyVolume(player, level);
    }

    public static final void notifyListenerOf(MediaPlayer object, int state) {
        object.notifyListener(state);
    }

    public static final boolean setBuffering(MediaPlayer object, boolean b) {
        object.buffering = b;
        return b;
    }

    public static final int setSharedVolume(int nv) {
        volume = nv;
        return nv;
    }

}

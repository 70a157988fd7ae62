/*
 * Stand-in for a device's JSR-135 Player. There is no sound device here: it decodes nothing, but reads the
 * media it is given (InputStream, or a DataSource's first SourceStream) at its content type's rate (3GP and
 * AMR at AMR-NB 12.2's 1600 bytes/s, anything else at a nominal 128 kbit/s), keeps the states, media time
 * (the bytes consumed), duration, loop count and volume, and posts PlayerListener events on its own
 * delivering thread.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

import org.microemu.MIDletBridge;

class StreamPlayer implements Player, Runnable {

  static final int BYTES_PER_SECOND = 16000;
  static final int AMR_BYTES_PER_SECOND = 1600;

  private final Object io = new Object();
  private final Vector listeners = new Vector();
  private final Vector events = new Vector();
  private Thread delivery;
  private final Volume volume = new Volume();

  private InputStream in;
  private Connection connection;
  private DataSource source;
  private SourceStream stream;
  private String type;
  private long length;

  private int state = UNREALIZED;
  private volatile long position;
  private long refTime;
  private long refWall;
  private boolean buffering;
  private boolean atEnd;
  private int loopCount = 1;
  private int loopsLeft = 1;
  private int generation;

  StreamPlayer(InputStream in, String type, long length, Connection connection) {
    this.in = in;
    this.type = type;
    this.length = length;
    this.connection = connection;
  }

  StreamPlayer(DataSource source) {
    this.source = source;
    this.length = -1;
  }

  /**
   * Neither the content type nor the bytes are checked, so media of any type realizes here, while
   * JSR-135's realize throws MediaException when the player cannot handle the media.
   */
  public void realize() throws MediaException {
    synchronized (this) {
      checkOpen();
      if (state != UNREALIZED) {
        return;
      }
      if (source != null) {
        SourceStream[] streams = source.getStreams();
        if (streams == null || streams.length == 0) {
          throw new MediaException("DataSource has no streams");
        }
        stream = streams[0];
        length = stream.getContentLength();
        type = source.getContentType();
      } else {
        if (length < 0 && in instanceof ByteArrayInputStream) {
          length = ((ByteArrayInputStream) in).available();
        }
        if (in.markSupported()) {
          in.mark(Integer.MAX_VALUE);
        }
      }
      state = REALIZED;
    }
  }

  public void prefetch() throws MediaException {
    realize();
    synchronized (this) {
      if (state != REALIZED) {
        return;
      }
      if (source != null) {
        try {
          source.start();
        } catch (IOException e) {
          throw new MediaException(e.toString());
        }
      }
      state = PREFETCHED;
    }
  }

  public void start() throws MediaException {
    prefetch();
    boolean rewind;
    synchronized (this) {
      rewind = atEnd && state == PREFETCHED;
    }
    if (rewind) {
      try {
        setMediaTime(0);
      } catch (MediaException e) {
        // a stream that cannot go back ends again at once
      }
    }
    synchronized (this) {
      if (state != PREFETCHED) {
        return;
      }
      atEnd = false;
      state = STARTED;
      refWall = System.currentTimeMillis();
      Reader reader = new Reader(++generation);
      post(PlayerListener.STARTED, new Long(refTime));
      Thread thread = new Thread(reader, "Player reader");
      thread.setDaemon(true);
      thread.start();
    }
  }

  public synchronized void stop() throws MediaException {
    checkOpen();
    if (state != STARTED) {
      return;
    }
    refTime = mediaTime();
    state = PREFETCHED;
    generation++;
    buffering = false;
    post(PlayerListener.STOPPED, new Long(refTime));
  }

  public void deallocate() {
    synchronized (this) {
      checkOpen();
    }
    try {
      stop();
    } catch (MediaException e) {
      // stop on an open player does not fail
    }
    synchronized (this) {
      if (state == PREFETCHED) {
        state = REALIZED;
      }
    }
  }

  public void close() {
    close(null);
  }

  private void close(String error) {
    synchronized (this) {
      if (state == CLOSED) {
        return;
      }
      state = CLOSED;
      generation++;
    }
    try {
      if (in != null) {
        in.close();
      }
      if (connection != null) {
        connection.close();
      }
    } catch (IOException e) {
      // nothing left to release
    }
    if (source != null) {
      source.disconnect();
    }
    MIDletBridge.removeMediaPlayer(this);
    if (error != null) {
      post(PlayerListener.ERROR, error);
    }
    post(PlayerListener.CLOSED, null);
  }

  public long setMediaTime(long now) throws MediaException {
    synchronized (io) {
      synchronized (this) {
        checkOpen();
        if (state == UNREALIZED) {
          throw new IllegalStateException("Player is unrealized");
        }
        long target = now <= 0 ? 0 : now / 1000 * bytesPerSecond() / 1000;
        if (length >= 0 && target > length) {
          target = length;
        }
        seek(target);
        atEnd = false;
        refTime = timeOf(position);
        refWall = System.currentTimeMillis();
        return refTime;
      }
    }
  }

  public synchronized long getMediaTime() {
    checkOpen();
    return mediaTime();
  }

  public synchronized int getState() {
    return state;
  }

  public synchronized long getDuration() {
    checkOpen();
    return length < 0 ? TIME_UNKNOWN : timeOf(length);
  }

  public synchronized String getContentType() {
    checkRealized();
    return type;
  }

  public synchronized void setLoopCount(int count) {
    checkOpen();
    if (state == STARTED) {
      throw new IllegalStateException("Player is started");
    }
    if (count == 0) {
      throw new IllegalArgumentException("loop count 0");
    }
    loopCount = count;
    loopsLeft = count;
  }

  public synchronized void addPlayerListener(PlayerListener playerListener) {
    checkOpen();
    if (playerListener != null && !listeners.contains(playerListener)) {
      listeners.addElement(playerListener);
    }
  }

  public synchronized void removePlayerListener(PlayerListener playerListener) {
    checkOpen();
    listeners.removeElement(playerListener);
  }

  public synchronized Control[] getControls() {
    checkRealized();
    return new Control[] { volume };
  }

  public synchronized Control getControl(String controlType) {
    checkRealized();
    if (controlType == null) {
      throw new IllegalArgumentException("control type is null");
    }
    if (controlType.equals("VolumeControl") || controlType.equals("javax.microedition.media.control.VolumeControl")) {
      return volume;
    }
    return null;
  }

  private void checkOpen() {
    if (state == CLOSED) {
      throw new IllegalStateException("Player is closed");
    }
  }

  private void checkRealized() {
    checkOpen();
    if (state == UNREALIZED) {
      throw new IllegalStateException("Player is unrealized");
    }
  }

  private int bytesPerSecond() {
    return type != null && (type.startsWith("audio/3gp") || type.equals("audio/amr")) ? AMR_BYTES_PER_SECOND
        : BYTES_PER_SECOND;
  }

  private long timeOf(long bytes) {
    return bytes * 1000 / bytesPerSecond() * 1000;
  }

  /* While started the media time runs with the wall clock, but never past the bytes consumed. */
  private long mediaTime() {
    if (state != STARTED) {
      return refTime;
    }
    return Math.min(refTime + (System.currentTimeMillis() - refWall) * 1000, timeOf(position));
  }

  private int read(byte[] b, int len) throws IOException {
    return in != null ? in.read(b, 0, len) : stream.read(b, 0, len);
  }

  /* Moves the media to byte target; called holding io. */
  private void seek(long target) throws MediaException {
    try {
      int seekType = stream != null ? stream.getSeekType() : SourceStream.NOT_SEEKABLE;
      if (target < position) {
        if (seekType == SourceStream.RANDOM_ACCESSIBLE) {
          position = stream.seek(target);
        } else if (seekType == SourceStream.SEEKABLE_TO_START) {
          position = stream.seek(0);
        } else if (in != null && in.markSupported()) {
          in.reset();
          position = 0;
        } else {
          throw new MediaException("media time cannot go back on this stream");
        }
      }
      if (target > position && seekType == SourceStream.RANDOM_ACCESSIBLE) {
        position = stream.seek(target);
      }
      byte[] skipped = new byte[4096];
      while (position < target) {
        int n = read(skipped, (int) Math.min(skipped.length, target - position));
        if (n <= 0) {
          break;
        }
        position += n;
      }
    } catch (IOException e) {
      throw new MediaException(e.toString());
    }
  }

  /* End of the data: posts END_OF_MEDIA, and loops back if loops are left; true when it goes on reading. */
  private boolean endOfMedia(int gen) {
    synchronized (io) {
      synchronized (this) {
        if (gen != generation || state != STARTED) {
          return false;
        }
        if (length < 0) {
          length = position;
          post(PlayerListener.DURATION_UPDATED, new Long(timeOf(length)));
        }
        refTime = timeOf(position);
        refWall = System.currentTimeMillis();
        post(PlayerListener.END_OF_MEDIA, new Long(refTime));
        if (loopsLeft > 0) {
          loopsLeft--;
        }
        if (loopsLeft != 0) {
          try {
            seek(0);
            refTime = 0;
            post(PlayerListener.STARTED, new Long(0));
            return true;
          } catch (MediaException e) {
            // cannot loop back: the media ends here
          }
        }
        loopsLeft = loopCount;
        state = PREFETCHED;
        atEnd = true;
        generation++;
        return false;
      }
    }
  }

  private class Reader implements Runnable {

    private int gen;

    Reader(int gen) {
      this.gen = gen;
    }

    private boolean current() {
      synchronized (StreamPlayer.this) {
        return gen == generation && state == STARTED;
      }
    }

    public void run() {
      try {
        byte[] buffer = new byte[stream != null && stream.getTransferSize() > 0 ? stream.getTransferSize() : 1024];
        while (current()) {
          int n;
          synchronized (io) {
            n = read(buffer, buffer.length);
            if (n > 0) {
              position += n;
            }
          }
          if (n < 0) {
            if (!endOfMedia(gen)) {
              return;
            }
            continue;
          }
          long wait;
          synchronized (StreamPlayer.this) {
            if (gen != generation) {
              return;
            }
            long now = System.currentTimeMillis();
            if (n == 0) {
              if (!buffering) {
                buffering = true;
                post(PlayerListener.BUFFERING_STARTED, new Long(mediaTime()));
              }
              wait = 20;
            } else {
              if (buffering) {
                buffering = false;
                refTime = timeOf(position - n);
                refWall = now;
                post(PlayerListener.BUFFERING_STOPPED, new Long(refTime));
              }
              wait = refWall + (timeOf(position) - refTime) / 1000 - now;
            }
          }
          if (wait > 0) {
            Thread.sleep(wait);
          }
        }
      } catch (Exception e) {
        if (current()) {
          close(e.toString());
        }
      }
    }
  }

  private void post(String event, Object data) {
    synchronized (events) {
      events.addElement(new Object[] { event, data });
      if (delivery == null) {
        delivery = new Thread(this, "PlayerListener delivery");
        delivery.setDaemon(true);
        delivery.start();
      }
      events.notify();
    }
  }

  /* Delivers the posted events in order; the thread ends when none came for a second. */
  public void run() {
    while (true) {
      Object[] event;
      synchronized (events) {
        if (events.isEmpty()) {
          try {
            events.wait(1000);
          } catch (InterruptedException e) {
            // look again
          }
        }
        if (events.isEmpty()) {
          delivery = null;
          return;
        }
        event = (Object[]) events.elementAt(0);
        events.removeElementAt(0);
      }
      Object[] targets;
      synchronized (this) {
        targets = new Object[listeners.size()];
        listeners.copyInto(targets);
      }
      for (int i = 0; i < targets.length; i++) {
        try {
          ((PlayerListener) targets[i]).playerUpdate(this, (String) event[0], event[1]);
        } catch (RuntimeException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private class Volume implements VolumeControl {

    private int level = 100;
    private boolean muted;

    public synchronized int setLevel(int newLevel) {
      newLevel = Math.max(0, Math.min(100, newLevel));
      if (newLevel != level) {
        level = newLevel;
        post(PlayerListener.VOLUME_CHANGED, this);
      }
      return level;
    }

    public synchronized int getLevel() {
      return level;
    }

    public synchronized void setMute(boolean mute) {
      if (mute != muted) {
        muted = mute;
        post(PlayerListener.VOLUME_CHANGED, this);
      }
    }

    public synchronized boolean isMuted() {
      return muted;
    }
  }
}

/*
 * Reacts to RTSP status flags by driving playback through selectItem, sendSync, open and stop.
 * Every status first calls checkProgress; specific negative flags are forwarded to selectItem, and
 * other values are split at 40 and 63 to choose which sync value to send and whether to reopen.
 * createBuffer supplies a FifoStreamer of the requested size.
 */
package app.ui;

import java.util.Hashtable;

public final class RtspPlayer extends RtspBase {

  public RtspPlayer(Hashtable params) {
    super(params);
    Log.logLine("FIFO EXAMPLECO RTSP");
  }

  public final void onStatus(long rtspFlag) {
    checkProgress();
    // On -9, resumeAfterSync is armed, and a pending close or skip clears its own flag and
    // forwards -9; otherwise the buffer stops and playback stops, unless the registry's RADIO has
    // nextPending set, in which case -9 is forwarded.
    if (rtspFlag == -9L) {
      resumeAfterSync = true;
      Log.logLine("IRTSP:IStatusFlag.PLAY_CLOSE");
      if (closing) {
        selectItem(-9);
        closing = false;
        return;
      }
      if (skipping) {
        if (buffer != null) {
          buffer.stop();
        }
        skipping = false;
        selectItem(-9);
        return;
      }
      Radio radio = (Radio)ApplicationRegistry.getInstance().find("RADIO");
      if (buffer != null) {
        buffer.stop();
      }
      if (!radio.nextPending) {
        stop();
      }
      else selectItem(-9);
    }
    else if (rtspFlag == -888L) {
      selectItem(-120);
      Log.logLine("IRTSP:-888 new audio file");
    } else if (rtspFlag == -789L)
    {
      selectItem(-1200);
    } else if (rtspFlag == -12000L) {
      selectItem(-12000);
      Log.logLine("IRTSP: can prefetch");
    } else if (rtspFlag <= 40L) {
      if (!paused) {
        sendSync(-222);
      }
      if (ready) {
        selectItem(7);
        ready = false;
      }
    } else if (rtspFlag > 40L) {
      Log.logLine(new StringBuffer().append("IRTSP:IStatusFlag.PLAY_START: startPlay=").append(resumeAfterSync).append(" nexted =").append(skipping).toString());
      if (resumeAfterSync) {
        if (!skipping) {
          selectItem(-3);
          open();
        }
        resumeAfterSync = false;
      }
      if (!paused) {
        if (rtspFlag < 63L) {
          sendSync(222);
        } else if (rtspFlag >= 63L)
          sendSync(3000);
      }
    }
  }

  public final MediaController createBuffer(int bufferKbit) {
    return new FifoStreamer(bufferKbit);
  }

  public final int getMdatSize(int position) {
    int offset = 0;

    return offset;
  }
}

package app.ui;

import java.util.Hashtable;

public final class RtspPlayer extends RtspBase {

  public RtspPlayer(Hashtable params) {
    super(params);
    Log.debug("FIFO EXAMPLECO RTSP");
  }

  public final void onStatus(long rtspFlag) {
    if (rtspFlag == -9L) {
      startPlay = true;
      Log.debug("IRTSP:IStatusFlag.PLAY_CLOSE");
      if (closing) {
        sendEvent(-9);
        closing = false;
        return;
      }
      if (nexted) {
        if (resource != null) {
          resource.stop();
        }
        nexted = false;
        sendEvent(-9);
        return;
      }
      Radio radio = (Radio)ApplicationRegistry.getInstance().find("RADIO");
      if (resource != null) {
        resource.stop();
      }
      if (!radio.nextPending) {
        stopPlayback();
      }
      else sendEvent(-9);
    }
    else if (rtspFlag == -888L) {
      sendEvent(-120);
      Log.debug("IRTSP:-888 new audio file");
    } else if (rtspFlag == -789L)
    {
      sendEvent(-1200);
    } else if (rtspFlag == -12000L) {
      sendEvent(-12000);
      Log.debug("IRTSP: can prefetch");
    } else if (rtspFlag <= 40L) {
      if (!buffering) {
        requestBuffer(-222);
      }
      if (prefetchPending) {
        sendEvent(7);
        prefetchPending = false;
      }
    } else if (rtspFlag > 40L) {
      Log.debug(new StringBuffer().append("IRTSP:IStatusFlag.PLAY_START: startPlay=").append(startPlay).append(" nexted =").append(nexted).toString());
      if (startPlay) {
        if (!nexted) {
          sendEvent(-3);
          resetState();
        }
        startPlay = false;
      }
      if (!buffering) {
        if (rtspFlag < 63L) {
          requestBuffer(222);
        } else if (rtspFlag >= 63L)
          requestBuffer(3000);
      }
    }
  }

  public final MediaController createBuffer(int bufferKbit) {
    return new FifoStreamer(bufferKbit);
  }

  public final int getSeekOffset(int position) {
    int offset = 0;

    return offset;
  }
}

/*
 * Runs a streaming session: requests go out through a Connection2, and responses, audio data and
 * text messages come back through the connection callback into handleMessage. Every request takes
 * the next value of cseq, and the sequence numbers of the setup, describe and sync requests are
 * saved so that 200 responses can be matched to them. Audio bytes feed both a BoxParser, which
 * reports boxes to onReceive, and the MediaController buffer that a subclass supplies through
 * createBuffer. State changes are reported as selectItem codes. release() must run first, since it
 * creates the buffer and sends the setup request whose response sets the session id used by later
 * requests.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public abstract class RtspBase extends AbstractPlaylist implements StatusListener, DataListener {
  private Connection2 connection;
  
  public MediaController buffer;
  
  private long sessionId;
  
  /**
   * Request sequence counter; each request pre-increments it, so the first request carries 1.
   */
  private long cseq = 0L;
  
  /**
   * The sequence numbers of the last describe, setup and sync requests are compared with the
   * timestamp of each 200 response in handleMessage.
   */
  private long describeSeq = 0L;
  
  private long setupSeq = 0L;
  
  private long syncSeq = 0L;
  
  private int expectedSize = 0;
  
  private ByteArrayOutputStream pendingData;
  
  /**
   * Settings merged from the setup and describe responses; the bookmark and track getters read
   * from this table.
   */
  private Hashtable headers = new Hashtable(3);
  
  /**
   * Base for sync codes: play and next send offset minus 222.
   */
  public int offset = 0;
  
  private long radioId;
  
  private String streamerIp;
  
  private int streamerPort;
  
  private String clientId;
  
  private String imei;
  
  private String version;
  
  private String opService;
  
  public boolean skipping = false;
  
  public boolean playing = false;
  
  public boolean resumeAfterSync = false;
  
  private int lastSyncCode = 0;
  
  /**
   * Cleared after a sync code above 222 is sent, and set again when the 200 response for syncSeq
   * arrives.
   */
  private boolean firstSync = true;
  
  public boolean paused = false;
  
  private Hashtable config = null;
  
  public boolean ready = false;
  
  public boolean described = false;
  
  public boolean closing = false;
  
  private BoxParser parser;
  
  /**
   * Running total of ftyp and moov box sizes since the stream last restarted, passed to
   * getMdatSize when mdat arrives.
   */
  private int boxOffset;
  
  public RtspBase(Hashtable config) {
    this.config = config;
    this.ready = true;
    
    // With no config, readConfig is skipped, so the streamer address stays null and the port stays
    // 0 when the connection is built.
    if (this.config != null) {
      readConfig();
    }
    
    // Built after readConfig because it takes the streamer address and port read there.
    this.connection = new Connection2(TypeCodec.getInstance(), this.streamerIp, this.streamerPort);
    this.connection.listener = new ConnectionCallback() {
        private final RtspBase rtsp;
        
        {
          this.rtsp = RtspBase.this;
        }
        
        public final void onPacket(Packet packet) {
          RtspBase.dispatch(this.rtsp, packet);
        }
        
        public final void onConnected() {
          this.rtsp.selectItem(1);
        }
        
        public final void onConnectionLost() {
          // With a buffer and no pause the loss reports code 2; while paused it reports -12 only
          // once, because the closing flag blocks repeats.
          if (RtspBase.getBuffer(this.rtsp) != null && !this.rtsp.paused) {
            this.rtsp.selectItem(2);
          } else if (this.rtsp.paused && !RtspBase.isClosing(this.rtsp)) {
            RtspBase.setClosing(this.rtsp, true);
            this.rtsp.selectItem(-12);
          } 
        }
      };
    
    this.parser = new BoxParser(this);
    this.boxOffset = 0;
  }
  
  public final void onReceive(String type, int size, byte[] data) {
    String tag = "onBox";
    if ("ftyp".equals(type))
    {
      // ftyp and moov sizes add up to the header length; for example, sizes 24 and 1000 give 1024
      // by the time mdat arrives.
      this.boxOffset += size;
    }
    else if ("moov".equals(type))
    {
      this.boxOffset += size;
    }
    else if ("mdat".equals(type))
    {
      // The subclass turns the header length into an mdat size, and only positive results reach
      // the buffer.
      int mdatSize = getMdatSize(this.boxOffset);
      System.out.println("mdat mini -> " + mdatSize);
      if (this.buffer != null && mdatSize > 0)
      {
        this.buffer.setVolume(mdatSize);
      }
    }
    else
    {
      Log2.log("LorvotroRTSP", tag, "Unknown box", "type = " + type + " / size = " + size);
    }
  }
  
  public RtspBase() {
    this(null);
  }
  
  private void initBuffer() {
    // fifo_min_prefetch must be present and numeric, or parseInt throws.
    this.buffer = createBuffer(Integer.parseInt((String)this.config.get("fifo_min_prefetch")));
    if (this.config != null) {
      this.buffer.setAttributes(this.config);
    }
    this.buffer.setCallback(this);
  }
  
  // missing keys fall back to built-in defaults
  private void readConfig() {
    this.streamerIp = (this.config.get("streamerIp") != null) ? (String)this.config.get("streamerIp") : "203.0.113.10";
    // The port and radio id go through Integer.parseInt, so a non-numeric value throws
    // NumberFormatException.
    this.streamerPort = (this.config.get("streamerPort") != null) ? Integer.parseInt((String)this.config.get("streamerPort")) : 554;
    this.radioId = (this.config.get("userradioid") != null) ? Integer.parseInt((String)this.config.get("userradioid")) : 11384L;
    this.clientId = (this.config.get("clientid") != null) ? (String)this.config.get("clientid") : "scn";
    this.imei = (this.config.get("imei") != null) ? (String)this.config.get("imei") : "imei";
    this.version = (this.config.get("version") != null) ? (String)this.config.get("version") : "version";
    this.opService = (this.config.get("opservice") != null) ? (String)this.config.get("opservice") : "48";
  }
  
  public abstract MediaController createBuffer(int minPrefetch);
  
  private void resetPlayState() {
    // Play and next call this, so the sync code they send then differs from lastSyncCode 0 unless
    // the code is itself 0.
    this.playing = true;
    this.resumeAfterSync = true;
    this.lastSyncCode = 0;
  }
  
  /**
   * Starts the session by creating the buffer, starting the connection and sending setup; setupSeq
   * is read before the increment, so it equals the setup request's sequence number.
   */
  public final void release() {
    initBuffer();
    this.connection.start();
    this.setupSeq = this.cseq + 1L;
    // The setup request carries the local port of the connection's session.
    this.connection.send(RequestFactory.createSetup(this.clientId, this.imei, this.version, this.opService, this.radioId, this.cseq += 1L, this.connection.session.getLocalPort()));
  }
  
  public final BookmarkList getPlayer() {
    return new BookmarkList(Bookmarks.getFavoris(this.headers));
  }
  
  public final void setTrack(Track track) {
    // Sends a deal request for the track under the current session and records the track in the
    // header table.
    this.connection.send(RequestFactory.createDeal(track.id, this.cseq += 1L, this.sessionId));
    Bookmarks.addBookmark(this.headers, track);
  }
  
  public final void setPosition(long position) {
    // Changes the radio id used by later play, next, pause, describe and teardown requests.
    this.radioId = position;
  }
  
  public final Vector getQueue() {
    return Bookmarks.getPersonalBookmarks(this.headers);
  }
  
  public final Vector getHistory() {
    return Bookmarks.getThematicBookmarks(this.headers);
  }
  
  public final TrackInfo getMediaInfo() {
    return Bookmarks.getCurrentBookmark(this.headers);
  }
  
  /**
   * Ends the session by releasing the buffer and closing pending data; teardown is sent before the
   * connection is stopped.
   */
  public final void start() {
    if (this.buffer != null) {
      this.buffer.stop();
      this.buffer.release();
      this.buffer = null;
    } 
    
    StreamUtil.closeStream(this.pendingData);
    
    this.connection.send(RequestFactory.createTeardown(this.radioId, this.cseq += 1L, this.sessionId));
    this.connection.stop();
  }
  
  public final void stop() {
    // Pauses only once, so a second call while paused sends nothing; the buffer is enabled while
    // paused and disabled again on resume.
    if (!this.paused) {
      this.connection.send(RequestFactory.createPause(this.radioId, this.cseq += 1L, this.sessionId));
      this.playing = false;
      this.paused = true;
      if (this.buffer != null) this.buffer.setEnabled(true);
    } 
  }
  
  public final void open() {
    Log.logLine("lorvotroRTSP: open");
    this.skipping = false;
    if (this.buffer != null && this.buffer.isPlaying())
      this.buffer.reset(); 
  }
  
  public final Object getBufferState() {
    MediaController buf;
    if ((buf = this.buffer) == null) return null; 
    return buf.getData();
  }
  
  public final Object getValue() {
    Log.logLine("PLAY");
    // While paused this resumes: play is resent only if the buffer is not already playing, and
    // code -3 is reported; with no buffer nothing happens.
    if (this.paused) {
      if (this.buffer != null) {
        if (!this.buffer.isPlaying()) {
          this.connection.send(RequestFactory.createPlay(this.radioId, this.cseq += 1L, this.sessionId));
          this.paused = false;
          this.buffer.setEnabled(false);
        } 
        this.playing = true;
        selectItem(-3);
      } 
    } else {
      // Fresh play resets the play state, then sends play and a sync; offset 0 gives sync code
      // -222, which differs from the reset lastSyncCode 0 and so is sent.
      resetPlayState();
      this.skipping = false;
      this.connection.send(RequestFactory.createPlay(this.radioId, this.cseq += 1L, this.sessionId));
      sendSync(this.offset - 222);
      Log.logLine("RTSP.NEXT");
      Log.logLine("PLAY.ID_RADIO=" + this.radioId);
    } 
    
    return null;
  }
  
  public final Object getKey() {
    // Next is ignored while paused; otherwise it works like play but sets skipping and sends a
    // next request.
    if (!this.paused) {
      resetPlayState();
      this.skipping = true;
      this.connection.send(RequestFactory.createNext(this.radioId, this.cseq += 1L, this.sessionId));
      sendSync(this.offset - 222);
      Log.logEvent("RTSP.NEXT");
    } 
    
    return null;
  }
  
  public abstract void onStatus(long position);
  
  private void describe() {
    // describeSeq is read before the increment, so it matches the describe request's sequence
    // number.
    this.describeSeq = this.cseq + 1L;
    this.connection.send(RequestFactory.createDescribe(this.radioId, this.cseq += 1L, this.sessionId));
    Log.logLine("DESCRIBE.ID_RADIO=" + this.radioId);
  }
  
  public final void sendSync(int syncCode) {
    // codes above 222 are sent only once until the server acknowledges them
    if (syncCode > 222) {
      // For example, offset 500 gives code 278, which is sent only while firstSync is true.
      if (this.firstSync) {
        Log.logEvent("SYNCHROD: " + syncCode);
        this.connection.send(RequestFactory.createSynchro(syncCode, this.cseq += 1L, this.sessionId));
      }    
      this.firstSync = false;
    } else if (this.lastSyncCode != syncCode) {
      Log.logEvent("SYNCHROD: " + syncCode);
      this.connection.send(RequestFactory.createSynchro(syncCode, this.cseq += 1L, this.sessionId));
    } 
    this.lastSyncCode = syncCode;
    // syncSeq takes the current cseq even when nothing was sent, so a 200 response for that
    // sequence also sets firstSync again.
    this.syncSeq = this.cseq;
  }
  
  private void handleMessage(Packet packet) {
    if (packet instanceof InboundPacket) {
      InboundPacket response;
      if ((response = (InboundPacket)packet).flags == 200) {
        // responses are matched to their requests by sequence number
        if (response.timestamp == this.setupSeq) {
          // The session id for all later requests comes from the offset field of the setup
          // response.
          this.sessionId = response.offset;
          Bookmarks.mergeTables(RtspCodec.parseSettings(response.name), this.headers);
          selectItem(5);
        } 
        if (response.timestamp == this.describeSeq) {
          Bookmarks.mergeTables(RtspCodec.parseSettings(response.name), this.headers);
          this.described = true;
        } 
        if (response.timestamp == this.syncSeq) {
          // An acknowledged sync lets the next code above 222 be sent again.
          this.firstSync = true;
        }
      } else {
        // Statuses 401, 451, 455, 500 and 501 are reported under the same code; any other non-200
        // status is ignored.
        switch (response.flags) {
          case 401:
            selectItem(401);
            break;
          case 451:
            selectItem(451);
            break;
          case 455:
            selectItem(455);
            break;
          case 500:
            selectItem(500);
            break;
          case 501:
            selectItem(501);
            break;
        } 
      } 
    } 
    if (packet instanceof AudioResponse) {
      // An audio packet of size 0 starts a new stream: box parsing restarts from offset 0,
      // describe is sent and the buffer is muted.
      if (((AudioResponse)packet).size == 0) {
        this.boxOffset = 0;
        this.parser.reset();
        describe();
        if (this.buffer != null)
          this.buffer.setMuted(true); 
        this.playing = true;
      } 
      // The bytes of every audio packet go to the parser first, then to the buffer.
      byte[] data = ((AudioResponse)packet).bytes;
      if (this.parser != null)
        this.parser.onData(data); 
      this.buffer.setData(data);
    } 
    if (packet instanceof CodedMessage) {
      CodedMessage message = (CodedMessage)packet;
      Log.logLine("TEXT message = " + message.getDescription());
      // Text message code 5 reports 1005, and any other code reports 401.
      if (message.code == 5) {
        selectItem(1005);
        return;
      } 
      selectItem(401);
    } 
  }
  
  public final void checkProgress() {
    // Reports 6 when pendingData holds exactly expectedSize bytes.
    if (this.pendingData != null && this.pendingData.toByteArray().length == this.expectedSize)
      selectItem(6); 
    // A describe response reports -10 only once, since the flag is cleared here.
    if (this.described) {
      selectItem(-10);
      this.described = false;
    } 
  }
  
  public abstract int getMdatSize(int headerSize);
  
  /**
   * These static accessors let the connection callback reach private state.
   */
  public static final void dispatch(RtspBase target, Packet packet) {
    target.handleMessage(packet);
  }
  
  public static final MediaController getBuffer(RtspBase target) {
    return target.buffer;
  }
  
  public static final boolean isClosing(RtspBase target) {
    return target.closing;
  }
  
  public static final boolean setClosing(RtspBase target, boolean value) {
    target.closing = value;
    return value;
  }
}

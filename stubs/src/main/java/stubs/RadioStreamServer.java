/*
 * Stand-in for the radio's (001_app, MusicCast) streaming server, which cannot be had here: a plain
 * TCP socket speaking the RTSP-like protocol of RtspBase/RequestFactory/RtspCodec/TypeCodec.
 *
 * Requests (client to server): method name, then RtspCodec.buildRequest's text, then NUL:
 *   SETUP ?type=xml&identity=<clientid>&idradio=<id> RTSP/1.0\r\nCSeq: n\r\nTransport:...;TBP=222\r\n\0
 *   PLAY|PAUSE|NEXT|DESCRIBE|TEARDOWN ?type=xml&identity=..&idradio=.. RTSP/1.0\r\nCSeq: n\r\nSession: s\r\n\0
 *   SYNCHRO <code>RTSP/1.0\r\nCSeq..Session..\0      DEAL ?type=book&identity=..&idproduct=<id> RTSP/1.0..\0
 * Replies (server to client): a 4-byte tag, then
 *   RTSP  "/1.0 <status> <reason>\r\nCSeq: n\r\nSession: s\r\n" then a NUL-terminated block: for SETUP
 *         "Transport:..\r\nContent-Type:..\r\nContent-Length:..\r\n<settings>", for DESCRIBE
 *         "Content-Type:..\r\nContent-Length:..\r\n<settings>", otherwise empty. Statuses: 200;
 *         401 SETUP from a client that is not a running subscriber (RadioAuthServer.isSubscriber);
 *         451 unknown station or product; 454 wrong Session; 455 nothing set up yet / SETUP twice;
 *         501 other methods (OPTIONS, PREVIOUS); 400 a request it cannot read.
 *   AUDI  int status (0 = first chunk of a track's file, else 1), int 8 + length, length bytes
 *         (big-endian): a 3GP file (ftyp, moov, mdat of AMR-NB 12.2 frames) built here per track,
 *         sent in 2048-byte chunks, never slower than the track plays (1600 bytes/s, a chunk at least
 *         every 1280 ms); at its end the station moves on to its next track.
 *   TEXT  1 byte code, text, "\r\n\0": sent once when the subscription stops while streaming
 *         (code 5 expired, 1 no subscription); sending stops.
 * SYNCHRO <code> sets the time between AUDI chunks: code > 0 is that many ms, code <= 0 is the
 * SETUP's TBP plus code (-222 -> 0, -192 -> 30), never under 30 ms (the link's pace). PLAY starts or
 * resumes sending, PAUSE stops it (a paused session is dropped after 10 min),
 * NEXT with the session's station moves that station to its next track, with another station
 * switches to it; both start a new file. TEARDOWN ends the session.
 *
 * Settings text (parsed by RtspCodec.parseSettings; the Bookmarks helper reads these keys).
 * Values never hold ':', '=' or line breaks and are never empty:
 *   i=current\na=\nm=\nartist:A\ntitle:T\nid_product:12\nduration:180\n   (seconds; SETUP and DESCRIBE)
 *   i=personal\na=\nm=\n11384:My radio\na=\nm=\n11385:Workout\n          (one a= per station, id:name)
 *   i=thematic\na=\nm=\n1:Pop hits\n...                                  (same form)
 *   i=favoris\na=\nm=\nartist:A\ntitle:T\nid_product:12\na=\nm=\n...     (the client's bookmarks;
 *                                                                          just "i=favoris\n" if none)
 * Start: java -cp target/suite-stubs.jar stubs.RadioStreamServer [httpPort [streamPort]]
 * starts RadioAuthServer (default 8090) and this server (default 8554) on 127.0.0.1.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class RadioStreamServer implements Runnable {

  private static final int CHUNK = 2048;
  private static final int MIN_TBP = 30;
  private static final int MAX_TBP = CHUNK * 1000 / Track.BYTES_PER_SECOND;
  private static final long SESSION_TIMEOUT = 600000L;

  private final ServerSocket listener;
  private final RadioAuthServer accounts;
  private final Vector stations = new Vector();
  private final Hashtable bookmarks = new Hashtable();
  private final Vector sessions = new Vector();
  private final Vector requests = new Vector();
  private long lastSession = 4000;
  private Thread acceptor;

  public RadioStreamServer(int port, RadioAuthServer accounts) throws IOException {
    this.accounts = accounts;
    listener = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
    long p = 50100;
    station(RadioAuthServer.USER_RADIO, "My radio", true, new String[] {
      "Nina Vale|Paper Boats|95", "The Long Hours|Northbound|140", "Ada Kess|Glass Harbour|182" }, p);
    station(11385, "Workout", true, new String[] {
      "Pulse Unit|Ninety Nine|120", "Kiro|Run the Line|160" }, p += 10);
    station(1, "Pop hits", false, new String[] {
      "Lumi|Sunday Radio|150", "The Daylights|Orange Sky|175", "Mara Lin|Stay Awake|130" }, p += 10);
    station(2, "Rock", false, new String[] {
      "Iron Orchard|Gravel Road|210", "Static Bloom|Wires|190" }, p += 10);
    station(3, "Jazz lounge", false, new String[] {
      "Theo Marsh Trio|Blue Porch|240", "Eliza Quartet|Late Tram|200" }, p += 10);
  }

  private void station(long id, String name, boolean personal, String[] tracks, long firstProduct) {
    Station s = new Station(id, name, personal);
    for (int i = 0; i < tracks.length; i++) {
      String[] f = tracks[i].split("\\|");
      s.tracks.addElement(new Track(firstProduct + i, f[0], f[1], Integer.parseInt(f[2])));
    }
    stations.addElement(s);
  }

  public void start() {
    acceptor = new Thread(this, "radio-stream");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public int getPort() {
    return listener.getLocalPort();
  }

  /** Closes the listening socket and every session (the client sees the gateway disconnect). */
  public void stop() {
    try {
      listener.close();
    } catch (IOException e) {
    }
    Vector open = (Vector) sessions.clone();
    for (int i = 0; i < open.size(); i++) {
      ((Session) open.elementAt(i)).close();
    }
  }

  /** First lines of the requests received, in order (e.g. "DEAL ?type=book&identity=mc1001&idproduct=50101 RTSP/1.0"). */
  public Vector getRequests() {
    return (Vector) requests.clone();
  }

  /** Product ids the client bookmarked (DEAL), as Long. */
  public synchronized Vector getBookmarks(String clientId) {
    Vector ids = new Vector();
    Vector list = (Vector) bookmarks.get(clientId);
    for (int i = 0; list != null && i < list.size(); i++) {
      ids.addElement(new Long(((Track) list.elementAt(i)).id));
    }
    return ids;
  }

  /** Takes a station off the air: requests naming it get 451 afterwards. */
  public synchronized void removeStation(long id) {
    stations.removeElement(find(id));
  }

  private synchronized Station find(long id) {
    for (int i = 0; i < stations.size(); i++) {
      if (((Station) stations.elementAt(i)).id == id) {
        return (Station) stations.elementAt(i);
      }
    }
    return null;
  }

  private synchronized Track product(long id) {
    for (int i = 0; i < stations.size(); i++) {
      Vector tracks = ((Station) stations.elementAt(i)).tracks;
      for (int k = 0; k < tracks.size(); k++) {
        if (((Track) tracks.elementAt(k)).id == id) {
          return (Track) tracks.elementAt(k);
        }
      }
    }
    return null;
  }

  public void run() {
    while (!listener.isClosed()) {
      try {
        Socket socket = listener.accept();
        Session session = new Session(socket);
        sessions.addElement(session);
        Thread reader = new Thread(session, "radio-session");
        reader.setDaemon(true);
        reader.start();
      } catch (IOException e) {
        return;
      }
    }
  }

  private synchronized String settings(String clientId, Track current) {
    StringBuffer b = new StringBuffer();
    describe(b, current);
    for (int personal = 1; personal >= 0; personal--) {
      b.append(personal == 1 ? "i=personal\n" : "i=thematic\n");
      for (int i = 0; i < stations.size(); i++) {
        Station s = (Station) stations.elementAt(i);
        if (s.personal == (personal == 1)) {
          b.append("a=\nm=\n").append(s.id).append(':').append(s.name).append('\n');
        }
      }
    }
    b.append("i=favoris\n");
    Vector list = (Vector) bookmarks.get(clientId);
    for (int i = 0; list != null && i < list.size(); i++) {
      properties(b.append("a=\nm=\n"), (Track) list.elementAt(i));
    }
    return b.toString();
  }

  private static StringBuffer describe(StringBuffer b, Track t) {
    return properties(b.append("i=current\na=\nm=\n"), t).append("duration:").append(t.duration).append('\n');
  }

  private static StringBuffer properties(StringBuffer b, Track t) {
    b.append("artist:").append(t.artist).append("\ntitle:").append(t.title);
    return b.append("\nid_product:").append(t.id).append('\n');
  }

  private synchronized boolean bookmark(String clientId, Track t) {
    Vector list = (Vector) bookmarks.get(clientId);
    if (list == null) {
      bookmarks.put(clientId, list = new Vector());
    }
    if (!list.contains(t)) {
      list.addElement(t);
    }
    return true;
  }

  private static final class Station {
    final long id;
    final String name;
    final boolean personal;
    final Vector tracks = new Vector();
    int current = 0;

    Station(long id, String name, boolean personal) {
      this.id = id;
      this.name = name;
      this.personal = personal;
    }

    synchronized Track current() {
      return (Track) tracks.elementAt(current);
    }

    synchronized Track next() {
      current = (current + 1) % tracks.size();
      return current();
    }
  }

  private static final class Track {
    final long id;
    final String artist;
    final String title;
    final int duration;

    static final int BYTES_PER_SECOND = 50 * 32;

    Track(long id, String artist, String title, int duration) {
      this.id = id;
      this.artist = artist;
      this.title = title;
      this.duration = duration;
    }

    /** A 3GP file of duration seconds of AMR-NB 12.2 (50 frames of 32 bytes a second, 8 kHz). */
    byte[] file() {
      int frames = duration * 50;
      byte[] ftyp = new Box().t("3gp4").i(0x200).t("isom").t("3gp4").box("ftyp");
      byte[] moov = moov(frames, 0);
      moov = moov(frames, ftyp.length + moov.length + 8);
      Box file = new Box().add(ftyp).add(moov).i(8 + frames * 32).t("mdat");
      byte[] frame = new byte[32];
      frame[0] = 0x3C;
      for (int i = 0; i < frames; i++) {
        file.add(frame);
      }
      return file.toByteArray();
    }

    private byte[] moov(int frames, int dataOffset) {
      byte[] stsd = new Box().i(0).i(1).add(new Box().i(0).s(0).s(1).i(0).i(0).s(1).s(16).i(0).i(8000 << 16)
          .add(new Box().t("    ").b(0).s(0x80).b(0).b(1).box("damr")).box("samr")).box("stsd");
      byte[] stbl = new Box().add(stsd).add(new Box().i(0).i(1).i(frames).i(160).box("stts"))
          .add(new Box().i(0).i(1).i(1).i(frames).i(1).box("stsc"))
          .add(new Box().i(0).i(32).i(frames).box("stsz"))
          .add(new Box().i(0).i(1).i(dataOffset).box("stco")).box("stbl");
      byte[] dinf = new Box().add(new Box().i(0).i(1).add(new Box().i(1).box("url ")).box("dref")).box("dinf");
      byte[] minf = new Box().add(new Box().i(0).i(0).box("smhd")).add(dinf).add(stbl).box("minf");
      byte[] mdia = new Box().add(new Box().i(0).i(0).i(0).i(8000).i(frames * 160).s(0x55C4).s(0).box("mdhd"))
          .add(new Box().i(0).i(0).t("soun").i(0).i(0).i(0).b(0).box("hdlr")).add(minf).box("mdia");
      byte[] tkhd = new Box().i(7).i(0).i(0).i(1).i(0).i(duration * 1000).i(0).i(0).i(0).s(0x100).s(0)
          .matrix().i(0).i(0).box("tkhd");
      byte[] mvhd = new Box().i(0).i(0).i(0).i(1000).i(duration * 1000).i(0x10000).s(0x100).s(0).i(0).i(0)
          .matrix().i(0).i(0).i(0).i(0).i(0).i(0).i(2).box("mvhd");
      return new Box().add(mvhd).add(new Box().add(tkhd).add(mdia).box("trak")).box("moov");
    }
  }

  /** Big-endian bytes of an ISO/3GP box body. */
  private static final class Box extends ByteArrayOutputStream {
    Box b(int v) {
      write(v);
      return this;
    }

    Box s(int v) {
      return b(v >>> 8).b(v);
    }

    Box i(int v) {
      return s(v >>> 16).s(v);
    }

    Box t(String type) {
      for (int k = 0; k < type.length(); k++) {
        write(type.charAt(k));
      }
      return this;
    }

    Box add(byte[] data) {
      write(data, 0, data.length);
      return this;
    }

    Box matrix() {
      return i(0x10000).i(0).i(0).i(0).i(0x10000).i(0).i(0).i(0).i(0x40000000);
    }

    byte[] box(String type) {
      return new Box().i(8 + size()).t(type).add(toByteArray()).toByteArray();
    }
  }

  /** One client connection: reads its requests, answers them, and sends its AUDI chunks. */
  private final class Session implements Runnable {
    private final Socket socket;
    private final DataOutputStream out;
    private long id = 0;
    private String client;
    private Station station;
    private Track track;
    private byte[] file;
    private int sent;
    private int tbp = 222;
    private int pace = 222;
    private boolean playing = false;
    private long pausedAt = 0;
    private boolean open = true;

    Session(Socket socket) throws IOException {
      this.socket = socket;
      this.out = new DataOutputStream(socket.getOutputStream());
    }

    public void run() {
      Thread sender = new Thread() {
        public void run() {
          stream();
        }
      };
      sender.setDaemon(true);
      sender.start();
      try {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String request;
        boolean more = true;
        while (more && (request = read(in)) != null) {
          try {
            more = answer(request);
          } catch (RuntimeException e) {
            more = reply("0", 400, "Bad Request", "");
          }
        }
      } catch (IOException e) {
      }
      close();
    }

    private String read(InputStream in) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      int c;
      while ((c = in.read()) != 0) {
        if (c < 0) {
          return null;
        }
        b.write(c);
      }
      return b.toString("UTF-8");
    }

    /** Answers one request; false when the session ends. */
    private boolean answer(String request) throws IOException {
      int eol = request.indexOf("\r\n");
      String line = eol < 0 ? request : request.substring(0, eol);
      requests.addElement(line);
      int space = line.indexOf(' ');
      String method = space < 0 ? line : line.substring(0, space);
      Hashtable params = new Hashtable();
      int q = line.indexOf('?');
      if (q >= 0) {
        String[] pairs = line.substring(q + 1, line.indexOf(' ', q) < 0 ? line.length() : line.indexOf(' ', q)).split("&");
        for (int i = 0; i < pairs.length; i++) {
          int e = pairs[i].indexOf('=');
          if (e > 0) {
            params.put(pairs[i].substring(0, e), pairs[i].substring(e + 1));
          }
        }
      }
      Hashtable headers = new Hashtable();
      String[] lines = request.split("\r\n");
      for (int i = 1; i < lines.length; i++) {
        int c = lines[i].indexOf(':');
        if (c > 0) {
          headers.put(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
        }
      }
      String cseq = headers.get("CSeq") == null ? "0" : (String) headers.get("CSeq");
      if (method.equals("SETUP")) {
        return setup(cseq, params, (String) headers.get("Transport"));
      }
      if (!method.equals("PLAY") && !method.equals("PAUSE") && !method.equals("NEXT") && !method.equals("DESCRIBE")
          && !method.equals("SYNCHRO") && !method.equals("DEAL") && !method.equals("TEARDOWN")) {
        return reply(cseq, 501, "Not Implemented", "");
      }
      if (id == 0) {
        return reply(cseq, 455, "Method Not Valid in This State", "");
      }
      if (!String.valueOf(id).equals(headers.get("Session"))) {
        return reply(cseq, 454, "Session Not Found", "");
      }
      Station named = params.get("idradio") == null ? station : find(Long.parseLong((String) params.get("idradio")));
      if (method.equals("PLAY") || method.equals("NEXT")) {
        if (named == null) {
          return reply(cseq, 451, "Parameter Not Understood", "");
        }
        synchronized (out) {
          synchronized (this) {
            if (named != station) {
              station = named;
              begin(station.current());
            } else if (method.equals("NEXT")) {
              begin(station.next());
            } else if (file == null) {
              begin(station.current());
            }
            playing = true;
            pausedAt = 0;
            notifyAll();
          }
          return reply(cseq, 200, "OK", "");
        }
      } else if (method.equals("PAUSE")) {
        synchronized (this) {
          playing = false;
          pausedAt = System.currentTimeMillis();
        }
      } else if (method.equals("DESCRIBE")) {
        String text;
        synchronized (this) {
          text = describe(new StringBuffer(), track != null ? track : station.current()).toString();
        }
        return reply(cseq, 200, "OK", "Content-Type: text/parameters\r\nContent-Length: " + text.length() + "\r\n" + text);
      } else if (method.equals("SYNCHRO")) {
        String code = line.substring(space + 1);
        code = code.substring(0, code.indexOf("RTSP") < 0 ? code.length() : code.indexOf("RTSP")).trim();
        int value = Integer.parseInt(code);
        synchronized (this) {
          pace = Math.max(MIN_TBP, value > 0 ? value : tbp + value);
        }
      } else if (method.equals("DEAL")) {
        Track t = params.get("idproduct") == null ? null : product(Long.parseLong((String) params.get("idproduct")));
        if (t == null || !"book".equals(params.get("type"))) {
          return reply(cseq, 451, "Parameter Not Understood", "");
        }
        bookmark(client, t);
      } else if (method.equals("TEARDOWN")) {
        reply(cseq, 200, "OK", "");
        return false;
      }
      return reply(cseq, 200, "OK", "");
    }

    private boolean setup(String cseq, Hashtable params, String transport) throws IOException {
      if (id != 0) {
        return reply(cseq, 455, "Method Not Valid in This State", "");
      }
      String identity = (String) params.get("identity");
      if (!accounts.isSubscriber(identity)) {
        return reply(cseq, 401, "Unauthorized", "");
      }
      Station named = params.get("idradio") == null ? null : find(Long.parseLong((String) params.get("idradio")));
      if (named == null) {
        return reply(cseq, 451, "Parameter Not Understood", "");
      }
      String port = "";
      String[] fields = transport == null ? new String[0] : transport.split(";");
      for (int i = 0; i < fields.length; i++) {
        String f = fields[i].trim();
        if (f.startsWith("TBP=")) {
          tbp = pace = Integer.parseInt(f.substring(4));
        } else if (f.startsWith("client_port=")) {
          port = f.substring(12);
        }
      }
      synchronized (RadioStreamServer.this) {
        id = ++lastSession;
      }
      client = identity;
      station = named;
      String text = settings(client, station.current());
      return reply(cseq, 200, "OK", "Transport: RP/AVP/TCP;unicast;client_port=" + port + ";server_port=" + getPort()
          + "\r\nContent-Type: text/parameters\r\nContent-Length: " + text.length() + "\r\n" + text);
    }

    private boolean reply(String cseq, int status, String reason, String block) throws IOException {
      String text = "RTSP/1.0 " + status + " " + reason + "\r\nCSeq: " + cseq + "\r\nSession: " + id + "\r\n" + block + "\0";
      synchronized (out) {
        out.write(text.getBytes("UTF-8"));
        out.flush();
      }
      return true;
    }

    /** Starts sending track's file from its beginning (caller holds the lock). */
    private void begin(Track t) {
      track = t;
      file = t.file();
      sent = 0;
    }

    private void stream() {
      try {
        while (true) {
          byte[] chunk = null;
          int status = 1;
          String stopped = null;
          int code = 0;
          long wait;
          synchronized (this) {
            if (!open) {
              return;
            }
            if (!playing) {
              if (pausedAt > 0 && System.currentTimeMillis() - pausedAt > SESSION_TIMEOUT) {
                break;
              }
              wait(100);
              continue;
            }
            if (!accounts.isSubscriber(client)) {
              playing = false;
              code = accounts.isExpired() ? 5 : 1;
              stopped = code == 5 ? "Subscription expired" : "No subscription";
            } else {
              if (sent == file.length) {
                begin(station.next());
              }
              status = sent == 0 ? 0 : 1;
              int n = Math.min(CHUNK, file.length - sent);
              chunk = new byte[n];
              System.arraycopy(file, sent, chunk, 0, n);
              sent += n;
            }
            wait = Math.min(pace, MAX_TBP);
          }
          synchronized (out) {
            if (chunk != null) {
              out.writeBytes("AUDI");
              out.writeInt(status);
              out.writeInt(8 + chunk.length);
              out.write(chunk);
            } else {
              out.writeBytes("TEXT");
              out.write(code);
              out.write((stopped + "\r\n\0").getBytes("UTF-8"));
            }
            out.flush();
          }
          Thread.sleep(wait);
        }
      } catch (Exception e) {
        // a client that closed with chunks unread resets the socket: its reader still reads what came before (TEARDOWN)
        return;
      }
      close();
    }

    void close() {
      synchronized (this) {
        open = false;
        notifyAll();
      }
      sessions.removeElement(this);
      try {
        socket.close();
      } catch (IOException e) {
      }
    }
  }

  public static void main(String[] args) throws Exception {
    RadioAuthServer auth = new RadioAuthServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    RadioStreamServer stream = new RadioStreamServer(args.length > 1 ? Integer.parseInt(args[1]) : 8554, auth);
    auth.start();
    stream.start();
    System.out.println("Radio stand-ins on http://127.0.0.1:" + auth.getPort() + "/ (/first, /auth) and socket://127.0.0.1:"
        + stream.getPort());
    stream.acceptor.join();
  }
}

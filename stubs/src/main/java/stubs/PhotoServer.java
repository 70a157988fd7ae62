/*
 * Stands in for the PixOTA photo app's servers (003_part, PixotaMIDlet): the gateway check that
 * comes before every request (X-newbay-roaming, "Sub: n; Locale: xx;"), client
 * registration, destination authentication ("Auth: n;"), the upload status request
 * ("Upload: n; Id: x;"), the chunked upload over one keep-alive socket (each piece answered with
 * "Upload: <bytes so far>", the last with "Success: 1"), the destination configuration update and
 * album sync. It keeps its own state (registered clients, accounts per destination, uploads with
 * their metadata XML and image bytes, albums) and answers from it, on 127.0.0.1.
 *
 * The subscription stays in force: the gateway answers "Sub: 0;" and every other request is refused
 * until a test calls setSubscribed(true). Roaming likewise changes only by a test's call.
 *
 * Run: java -cp target/suite-stubs.jar stubs.PhotoServer [httpPort [uploadPort]] (8480, 8481);
 * the same port twice gives one listener for both. In a test: new PhotoServer(0, 0).start(),
 * getPort(), getUploadPort(), stop() (state is kept; start() again listens on the same ports).
 */
package stubs;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoServer {

  /** The country-level urlPattern the configuration gives, and the destinations' upload path. */
  public static final String URL_PATTERN = "/ugc";
  public static final String UPLOAD_PATH = "/ugc-upload";
  private static final String[] COUNTRIES = {"UK", "FR"};
  private static final String[] ALBUM_FIELDS = {"action", "id", "name", "tempid", "status", "imgcount"};
  private static final String TEXT = "text/plain";
  private static final String XML = "text/xml; charset=UTF-8";

  private int httpPort;
  private int uploadPort;
  private PhotoListener http;
  private PhotoListener upload;
  private boolean verbose;

  private boolean subscribed;
  private boolean roaming;
  private String themes = "1,2,3";
  private int configRevision;
  private int interruptAt;

  private final Vector destinations = new Vector();
  /** client key (its MSISDN header, or "") to its MSISDN */
  private final Hashtable clients = new Hashtable();
  /** client key + "/" + destination id to the user logged in there */
  private final Hashtable sessions = new Hashtable();
  private final Hashtable uploads = new Hashtable();
  private final Vector uploadOrder = new Vector();
  /** {id, name, status, imgcount, stamp} */
  private final Vector albums = new Vector();
  private int nextUploadId = 1;
  private int nextAlbumId = 1;
  private int nextMsisdn = 1;
  private int albumStamp;

  public PhotoServer(int httpPort, int uploadPort) {
    this.httpPort = httpPort;
    this.uploadPort = uploadPort;
    String[] both = {"UK", "FR"};
    destinations.addElement(new PhotoDestination("PB", "PhotoBlog", "Your photo blog", PhotoDestination.LOGIN, null, both));
    destinations.addElement(new PhotoDestination("PI", "PixAlbum", "Your online album", PhotoDestination.AUTO, null, both));
    destinations.addElement(new PhotoDestination("EP", "ExamplePix", "Share photos with friends",
        PhotoDestination.REGISTER, null, both));
    destinations.addElement(new PhotoDestination("PC", "Postcards", "Example Postcard Service", PhotoDestination.AUTO,
        "0.50", new String[0]));
  }

  public static void main(String[] args) throws Exception {
    int h = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
    PhotoServer s = new PhotoServer(h, args.length > 1 ? Integer.parseInt(args[1]) : 8481);
    s.verbose = true;
    s.start();
    System.out.println("PhotoServer on 127.0.0.1: http " + s.getPort() + ", upload socket " + s.getUploadPort());
    Thread.currentThread().join();
  }

  public synchronized void start() throws IOException {
    http = new PhotoListener(this, httpPort);
    if (uploadPort != http.getPort()) {
      try {
        upload = new PhotoListener(this, uploadPort);
      } catch (IOException e) {
        stop();
        throw e;
      }
      uploadPort = upload.getPort();
    }
    httpPort = http.getPort();
  }

  public synchronized void stop() {
    if (http != null) {
      http.stop();
    }
    if (upload != null) {
      upload.stop();
    }
    http = upload = null;
  }

  public int getPort() {
    return httpPort;
  }

  public int getUploadPort() {
    return uploadPort;
  }

  /**
   * The configuration's urlBase: http://127.0.0.1, with the upload port unless it is 80. The photo
   * app sends destination requests there and opens its upload socket on that host at port 80.
   */
  public String getBaseUrl() {
    return "http://127.0.0.1" + (uploadPort == 80 ? "" : ":" + uploadPort);
  }

  // ---- what a test sets ----

  public synchronized void setSubscribed(boolean subscribed) {
    this.subscribed = subscribed;
  }

  /** The gateway reports the phone as roaming (X-newbay-roaming: 1). */
  public synchronized void setRoaming(boolean roaming) {
    this.roaming = roaming;
  }

  public synchronized void addDestination(String id, String name, int authType) {
    destinations.addElement(new PhotoDestination(id, name, name, authType, null, COUNTRIES));
    configRevision++;
  }

  public void addAccount(String destinationId, String user, String password) {
    destination(destinationId).addAccount(user, password);
  }

  /** The destination refuses this account ("Auth: 0;") though its password is right. */
  public void denyAccount(String destinationId, String user) {
    destination(destinationId).deny(user);
  }

  /** The next image piece that reaches this many bytes of an upload is refused (HTTP 503) and the socket closed. */
  public synchronized void interruptUploadAt(int bytes) {
    interruptAt = bytes;
  }

  public synchronized String addAlbum(String name, String status) {
    String[] a = {String.valueOf(nextAlbumId++), name, status, "0", String.valueOf(++albumStamp)};
    albums.addElement(a);
    return a[0];
  }

  // ---- what a test reads ----

  public synchronized String getConfigVersion() {
    return "2." + configRevision;
  }

  public synchronized Vector getRegisteredClients() {
    Vector v = new Vector();
    for (Enumeration e = clients.elements(); e.hasMoreElements();) {
      v.addElement(e.nextElement());
    }
    return v;
  }

  /** Uploads in the order they were opened. */
  public synchronized Vector getUploads() {
    Vector v = new Vector();
    for (int i = 0; i < uploadOrder.size(); i++) {
      v.addElement(uploads.get(uploadOrder.elementAt(i)));
    }
    return v;
  }

  /** Albums as {id, name, status, imgcount}. */
  public synchronized Vector getAlbums() {
    Vector v = new Vector();
    for (int i = 0; i < albums.size(); i++) {
      String[] a = (String[]) albums.elementAt(i);
      v.addElement(new String[] {a[0], a[1], a[2], a[3]});
    }
    return v;
  }

  // ---- requests ----

  void handle(PhotoRequest r) {
    String p = r.path;
    if (p.endsWith("/ugc-gateway")) {
      gateway(r);
    } else if (!isSubscribed()) {
      r.answer(403, TEXT, "Sub: 0;");
    } else if (r.header("x-newbay-sequence") != null) {
      uploadPiece(r);
    } else if (p.endsWith("/ugc-registration")) {
      register(r);
    } else if (p.endsWith("/ugc-destination-auth")) {
      authenticate(r);
    } else if (p.endsWith("/ugc-destination-config")) {
      configuration(r);
    } else if (p.endsWith("/ugc-album-sync")) {
      syncAlbums(r);
    } else if (p.endsWith(UPLOAD_PATH)) {
      uploadStatus(r);
    } else {
      r.answer(404, TEXT, "No such service: " + p);
    }
    if (verbose) {
      System.out.println(r.method + " " + r.path + " " + r.headers + " -> " + r.status + " "
          + (TEXT.equals(r.contentType) ? PhotoRequest.text(r.reply) : r.reply.length + " bytes"));
    }
  }

  private synchronized boolean isSubscribed() {
    return subscribed;
  }

  private synchronized void gateway(PhotoRequest r) {
    r.addHeader("X-newbay-roaming", roaming ? "1" : "0");
    String country = r.header("x-newbay-locale");
    r.answer(200, TEXT, "Sub: " + (subscribed ? 1 : 0) + "; Locale: " + ("FR".equals(country) ? "fr" : "en") + ";");
  }

  /** The client: its MSISDN from x-client-msisdn or wap-network-info, or "" when it sends none. */
  private static String client(PhotoRequest r) {
    String m = r.header("x-client-msisdn");
    String w = r.header("wap-network-info");
    if ((m == null || m.length() == 0) && w != null && w.indexOf("mUserMsisdn:") != -1) {
      m = w.substring(w.indexOf("mUserMsisdn:") + 12).trim();
    }
    return m == null ? "" : m;
  }

  private synchronized void register(PhotoRequest r) {
    String key = client(r);
    if ("1".equals(r.header("X-newbay-unregister"))) {
      clients.remove(key);
      for (Enumeration e = sessions.keys(); e.hasMoreElements();) {
        String s = (String) e.nextElement();
        if (s.startsWith(key + "/")) {
          sessions.remove(s);
        }
      }
      r.answer(200, TEXT, "Reg: 0;");
      return;
    }
    String msisdn = (String) clients.get(key);
    if (msisdn == null) {
      msisdn = key.length() > 0 ? key : "4477009" + (10000 + nextMsisdn++);
      clients.put(key, msisdn);
    }
    r.answer(200, TEXT, "Reg: 1; Msisdn: " + msisdn + ";");
  }

  private synchronized void authenticate(PhotoRequest r) {
    String id = r.header("X-newbay-destination-id");
    String user = r.header("X-newbay-destination-username");
    PhotoDestination d = destination(id);
    int code = d == null ? 0 : d.check(user, r.header("X-newbay-destination-password"));
    if (code == 1) {
      sessions.put(client(r) + "/" + id, user == null ? "" : user);
    } else if (d != null) {
      sessions.remove(client(r) + "/" + id);
    }
    r.answer(200, TEXT, "Auth: " + code + ";");
  }

  private synchronized void uploadStatus(PhotoRequest r) {
    String id = r.header("x-newbay-upload-id");
    PhotoUpload u = id == null ? null : (PhotoUpload) uploads.get(id);
    String destId = u != null ? u.getDestinationId() : r.header("x-newbay-destination-id");
    PhotoDestination d = destination(destId);
    if (destId != null && d == null) {
      r.answer(404, TEXT, "No such destination: " + destId);
      return;
    }
    if (d != null && d.authType != PhotoDestination.AUTO && !sessions.containsKey(client(r) + "/" + d.id)) {
      r.answer(200, TEXT, "Upload: -3;");
      return;
    }
    if (u == null) {
      if (id == null || id.equals("0")) {
        id = String.valueOf(nextUploadId++);
      }
      u = new PhotoUpload(id, destId);
      uploads.put(id, u);
      uploadOrder.addElement(id);
    }
    r.answer(200, TEXT, "Upload: " + u.getReceived() + "; Id: " + id + ";");
  }

  /** One POST on the upload socket: sequence 0 is the metadata XML part, then image pieces. */
  private synchronized void uploadPiece(PhotoRequest r) {
    PhotoUpload u = (PhotoUpload) uploads.get(String.valueOf(r.header("x-newbay-upload-id")));
    if (u == null) {
      r.answer(404, TEXT, "Upload: -1;");
      return;
    }
    if (r.intHeader("x-newbay-sequence", 0) == 0) {
      u.start(r.body, r.intHeader("x-newbay-image-length", 0));
    } else {
      if (interruptAt > 0 && u.getReceived() + r.body.length >= interruptAt) {
        interruptAt = 0;
        r.close = true;
        r.answer(503, TEXT, "Interrupted");
        return;
      }
      if (!u.append(r.body)) {
        r.answer(409, TEXT, "Upload: " + u.getReceived() + ";");
        return;
      }
    }
    r.answer(200, TEXT, u.isComplete() ? "Success: 1" : "Upload: " + u.getReceived() + ";");
  }

  /** The destination configuration, or an empty one when the client has the current version. */
  private synchronized void configuration(PhotoRequest r) {
    String version = r.header("x-newbay-config-version");
    if (version == null) {
      version = r.param("version");
    }
    if (getConfigVersion().equals(version)) {
      r.answer(200, XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><configuration/>");
      return;
    }
    StringBuffer b = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><configuration><version>");
    b.append(getConfigVersion()).append("</version><urlPattern>").append(getBaseUrl()).append("</urlPattern>");
    for (int c = 0; c < COUNTRIES.length; c++) {
      StringBuffer targets = new StringBuffer();
      int n = 0;
      for (int i = 0; i < destinations.size(); i++) {
        PhotoDestination d = (PhotoDestination) destinations.elementAt(i);
        if (d.servesCountry(COUNTRIES[c])) {
          targets.append(n++ == 0 ? "" : ",").append(d.id);
        }
      }
      for (; n < 4; n++) {
        targets.append(n == 0 ? "" : ",").append("__");
      }
      b.append("<country id=\"").append(COUNTRIES[c]).append("\" urlPattern=\"").append(URL_PATTERN)
          .append("\" targets=\"").append(targets).append("\" fixedIndex=\"3\" roamingForbidden=\"true\" themes=\"").append(themes).append("\"/>");
    }
    String[] langs = PhotoDestination.languages();
    for (int l = 0; l < langs.length; l++) {
      b.append("<targets lang=\"").append(langs[l]).append("\">");
      for (int i = 0; i < destinations.size(); i++) {
        ((PhotoDestination) destinations.elementAt(i)).toXml(b, UPLOAD_PATH, l);
      }
      b.append("</targets>");
    }
    r.answer(200, XML, b.append("</configuration>").toString());
  }

  /**
   * Album sync: each action 2 (add) in the client's change log creates an album, answered with
   * action 4 (its server id, the client's id as tempid); albums changed since the client's
   * x-client-timestamp come back as action 2; album_timestamp is the server's latest change.
   */
  private synchronized void syncAlbums(PhotoRequest r) {
    int since = r.intHeader("x-client-timestamp", 0);
    Matcher m = Pattern.compile("<(action|id|name|tempid|status|imgcount)>([^<]*)</\\1>").matcher(r.bodyText());
    Vector changes = new Vector();
    String[] change = null;
    while (m.find()) {
      if (m.group(1).equals("action")) {
        change = new String[ALBUM_FIELDS.length];
        changes.addElement(change);
      }
      if (change != null) {
        for (int i = 0; i < ALBUM_FIELDS.length; i++) {
          if (ALBUM_FIELDS[i].equals(m.group(1))) {
            change[i] = unescape(m.group(2));
          }
        }
      }
    }
    StringBuffer out = new StringBuffer();
    Vector created = new Vector();
    for (int i = 0; i < changes.size(); i++) {
      change = (String[]) changes.elementAt(i);
      if ("2".equals(change[0]) && change[2] != null) {
        addAlbum(change[2], change[4]);
        String[] a = (String[]) albums.lastElement();
        created.addElement(a);
        album(out, "4", a, change[1]);
      }
    }
    for (int i = 0; i < albums.size(); i++) {
      String[] a = (String[]) albums.elementAt(i);
      if (!created.contains(a) && Integer.parseInt(a[4]) > since) {
        album(out, "2", a, null);
      }
    }
    r.answer(200, XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><albumsync>"
        + (out.length() > 0 ? "<blog><title>Photobox</title>" + out + "</blog>" : "")
        + "<album_timestamp>" + albumStamp + "</album_timestamp></albumsync>");
  }

  private static void album(StringBuffer b, String action, String[] a, String tempId) {
    b.append("<album><action>").append(action).append("</action><id>").append(a[0]).append("</id>");
    if (tempId != null && tempId.length() > 0) {
      b.append("<tempid>").append(escape(tempId)).append("</tempid>");
    }
    b.append("<name>").append(escape(a[1])).append("</name>");
    if (a[2] != null && a[2].length() > 0) {
      b.append("<status>").append(escape(a[2])).append("</status>");
    }
    b.append("<imgcount>").append(a[3]).append("</imgcount></album>");
  }

  private synchronized PhotoDestination destination(String id) {
    for (int i = 0; i < destinations.size(); i++) {
      PhotoDestination d = (PhotoDestination) destinations.elementAt(i);
      if (d.id.equals(id)) {
        return d;
      }
    }
    return null;
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        .replace("'", "&apos;");
  }

  static String unescape(String s) {
    Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
    StringBuffer b = new StringBuffer();
    while (m.find()) {
      int c = Integer.parseInt(m.group(2), m.group(1).length() > 0 ? 16 : 10);
      m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) c)));
    }
    m.appendTail(b);
    return b.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
        .replace("&amp;", "&");
  }
}

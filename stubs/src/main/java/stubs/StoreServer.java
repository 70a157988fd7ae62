/*
 * Stand-in for the music store's servers that 004_ui (com.lorvotro.de.Main, package app.de) talks to:
 * the pool (de-pool-url, the table of every de-url-* it reads, all pointing back here), the catalog
 * validation, the catalog, banner and skin images, covers, previews, search, the billing chain, the
 * full-track download and the pages the store opens in the browser (shop, legal, application
 * update, web payment). It answers from its own small catalog on 127.0.0.1.
 * Billing is a purchase check that stays in force: every track is unpaid, the final billing step
 * declines and the full track is refused, unless a test's own call recordPayment(trackId) says a
 * payment came in. Start: java -cp target/suite-stubs.jar stubs.StoreServer [port] (default 8404),
 * or in-process: new StoreServer(0).start(), getPort(), getPoolUrl(), stop().
 */
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StoreServer implements HttpHandler {

  public static final int DEFAULT_PORT = 8404;

  /** icon ids of tracks; a folder's icons are its id * 10 + 1 (normal) and + 2 (selected) */
  private static final int TRACK_ICON = 9001;
  private static final int TRACK_ICON_SEL = 9002;
  private static final int PREVIEW_SECONDS = 5;
  private static final int FULL_SECONDS = 30;

  /** a catalog entry: a folder (children) or a track (artist, title, price) */
  static class Item {
    int id;
    boolean folder;
    String name;
    String artist;
    String title;
    String price;
    boolean onSale = true;
    boolean preview = true;
    Vector children = new Vector();

    String text() {
      return folder ? name : artist + " - " + title;
    }
  }

  private final int requestedPort;
  private HttpServer server;
  private ExecutorService executor;
  private final Item root = new Item();
  private int revision = 1;
  private final long planned = System.currentTimeMillis() + 24L * 3600 * 1000;
  private final Hashtable paid = new Hashtable();
  private final Hashtable hits = new Hashtable();
  private boolean appUpdate;

  public StoreServer(int port) {
    requestedPort = port;
    root.folder = true;
    Item rock = folder(root, 10, "Rock");
    track(rock, 1001, "The Lorvotros", "Night Drive", "0.99");
    track(rock, 1002, "Granite Sky", "Fault Line", "0.99");
    track(rock, 1003, "Iron Meadow", "Slow Burn", "1.49");
    Item pop = folder(root, 20, "Pop");
    track(pop, 2001, "Mira Vale", "Paper Hearts", "0.99");
    track(pop, 2002, "Neon Tides", "Summer Code", "1.49");
    track(pop, 2003, "Lumen", "Glass City", "0.99");
    Item jazz = folder(root, 30, "Jazz");
    Item classics = folder(jazz, 31, "Classics");
    track(classics, 3101, "Blue Harbor Trio", "Late Tram", "0.99");
    track(classics, 3102, "Ada Reyes Quartet", "Slow Rain", "0.99");
    track(jazz, 3001, "Sam Okoro", "Night Owl", "0.99");
    track(jazz, 3002, "Velvet Room", "Coming Soon", "0.99").onSale = false;
  }

  private static Item folder(Item parent, int id, String name) {
    Item f = new Item();
    f.id = id;
    f.folder = true;
    f.name = name;
    parent.children.addElement(f);
    return f;
  }

  private static Item track(Item parent, int id, String artist, String title, String price) {
    Item t = new Item();
    t.id = id;
    t.artist = artist;
    t.title = title;
    t.price = price;
    parent.children.addElement(t);
    return t;
  }

  public static void main(String[] args) throws IOException {
    StoreServer s = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    s.start();
    System.out.println("StoreServer on 127.0.0.1:" + s.getPort() + ", de-pool-url " + s.getPoolUrl());
  }

  public synchronized void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
    server.createContext("/de/", this);
    executor = Executors.newCachedThreadPool();
    server.setExecutor(executor);
    server.start();
  }

  public synchronized void stop() {
    if (server != null) {
      server.stop(0);
      executor.shutdownNow();
      server = null;
    }
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** the value for the store's de-pool-url property */
  public String getPoolUrl() {
    return base() + "/pool";
  }

  private String base() {
    return "http://127.0.0.1:" + getPort() + "/de";
  }

  /** A payment for the track came in (only a test says so): billing grants it and the full track is served. */
  public void recordPayment(int trackId) {
    paid.put(new Integer(trackId), Boolean.TRUE);
  }

  /** Publishes a new track in a folder: a new catalog revision, which the validation then offers. */
  public synchronized void addTrack(int folderId, int trackId, String artist, String title) {
    Item f = find(root, folderId);
    if (f == null || !f.folder) {
      throw new IllegalArgumentException("no folder " + folderId);
    }
    track(f, trackId, artist, title, "0.99");
    revision++;
  }

  /** Takes a track's preview clip off the server (the store then answers 404 for it). */
  public synchronized void removePreview(int trackId) {
    Item t = find(root, trackId);
    if (t != null) {
      t.preview = false;
    }
  }

  /** Offers a new application version at the catalog validation. */
  public synchronized void offerAppUpdate() {
    appUpdate = true;
  }

  /** How many requests came in for a path, e.g. "/de/catalog". */
  public int hits(String path) {
    Integer n = (Integer) hits.get(path);
    return n == null ? 0 : n.intValue();
  }

  public void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      synchronized (hits) {
        hits.put(path, new Integer(hits(path) + 1));
      }
      Hashtable q = params(ex.getRequestURI().getRawQuery());
      synchronized (this) {
        route(ex, path, q);
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", bytes(String.valueOf(e)));
    } finally {
      ex.close();
    }
  }

  private void route(HttpExchange ex, String path, Hashtable q) throws IOException {
    String id = (String) q.get("id");
    if (path.equals("/de/pool")) {
      xml(ex, pool());
    } else if (path.equals("/de/validation")) {
      xml(ex, validation((String) q.get("date")));
    } else if (path.equals("/de/catalog")) {
      xml(ex, catalog(root.children, true));
    } else if (path.equals("/de/search")) {
      search(ex);
    } else if (path.equals("/de/banner")) {
      byte[] png = banner(number(id));
      if (png == null) {
        send(ex, 404, "text/plain", bytes("no banner " + id));
      } else {
        send(ex, 200, "image/png", png);
      }
    } else if (path.equals("/de/skin")) {
      send(ex, 200, "image/png", png(placeholder()));
    } else if (path.equals("/de/cover")) {
      Item t = track(id);
      if (t == null) {
        send(ex, 404, "text/plain", bytes("no track " + id));
      } else {
        send(ex, 200, "image/png", png(cover(t)));
      }
    } else if (path.equals("/de/preview")) {
      Item t = track(id);
      if (t == null || !t.preview) {
        send(ex, 404, "text/plain", bytes("no preview " + id));
      } else {
        send(ex, 200, "audio/mpeg", clip(t, PREVIEW_SECONDS));
      }
    } else if (path.equals("/de/full")) {
      Item t = track(id);
      if (t == null) {
        send(ex, 404, "text/plain", bytes("no track " + id));
      } else if (!isPaid(t)) {
        send(ex, 402, "text/html", page("Payment required",
            "'" + t.text() + "' has not been paid for. No download."));
      } else {
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + t.id + ".mp3\"");
        send(ex, 200, "audio/mpeg", clip(t, FULL_SECONDS));
      }
    } else if (path.startsWith("/de/billing")) {
      billing(ex, path.substring("/de/billing".length()), track(id));
    } else if (path.equals("/de/shop")) {
      html(ex, "Music Store", "Welcome to the Music Store. " + count(root, false) + " tracks in "
          + count(root, true) + " folders.");
    } else if (path.equals("/de/legal")) {
      html(ex, "Terms and conditions", "Each track costs the price shown when you buy it. "
          + "A bought track may be downloaded again at no charge.");
    } else if (path.equals("/de/app")) {
      html(ex, "Music Store update", appUpdate ? "A new version of the Music Store is available here."
          : "Your Music Store is up to date.");
    } else {
      send(ex, 404, "text/plain", bytes("not found: " + path));
    }
  }

  // pool, validation, catalog, search

  private String pool() {
    String b = base();
    return "<context><pool"
        + attr("de-url-catalog", b + "/catalog")
        + attr("de-url-catalog-validation", b + "/validation?date=")
        + attr("de-url-banners", b + "/banner?id=")
        + attr("de-url-skin-image", b + "/skin?id=")
        + attr("de-url-search", b + "/search")
        + attr("de-url-track-preview", b + "/preview?id=")
        + attr("de-url-image", b + "/cover?id=")
        + attr("de-url-billing", b + "/billing?id=")
        + attr("de-url-download-full-track", b + "/full?id=")
        + attr("de-url-shop", b + "/shop")
        + attr("de-url-legal", b + "/legal")
        + "/></context>";
  }

  private String date() {
    return "20240601." + revision;
  }

  /** date: the date of the client's stored catalog ("" or "null" when it has none) */
  private String validation(String date) {
    boolean none = date == null || date.length() == 0 || date.equals("null");
    StringBuffer sb = new StringBuffer("<context><validation");
    sb.append(attr("updateDate", String.valueOf(planned)));
    if (appUpdate) {
      sb.append(attr("updateCatalog", "true"));
      sb.append(attr("messageCat", "A new version of the Music Store is available. Download it now?"));
      sb.append(attr("messageTypeCat", "1"));
      sb.append(attr("catUpdateURL", base() + "/app"));
    } else if (none || !date.equals(date())) {
      sb.append(attr("updateCatalog", "false"));
      if (!none) {
        sb.append(attr("messageCat", "A new catalogue is available: " + count(root, false) + " tracks."));
        sb.append(attr("messageTypeCat", "0"));
      }
    }
    return sb.append("/></context>").toString();
  }

  /** the catalog format: all items nested, with the header elements when full */
  private String catalog(Vector items, boolean full) {
    StringBuffer sb = new StringBuffer("<catalog>");
    int n = 0;
    for (int i = 0; i < items.size(); i++) {
      n += 1 + count((Item) items.elementAt(i), true) + count((Item) items.elementAt(i), false);
    }
    sb.append("<updated").append(attr("items", String.valueOf(n)));
    if (full) {
      sb.append(attr("date", date())).append(attr("planned", String.valueOf(planned)));
    }
    sb.append("/>");
    if (full) {
      sb.append("<billing").append(attr("buy_msg", "true")).append("/>");
    }
    for (int i = 0; i < items.size(); i++) {
      appendItem(sb, (Item) items.elementAt(i));
    }
    return sb.append("</catalog>").toString();
  }

  private void appendItem(StringBuffer sb, Item it) {
    int img = it.folder ? it.id * 10 + 1 : TRACK_ICON;
    int simg = it.folder ? it.id * 10 + 2 : TRACK_ICON_SEL;
    sb.append("<item").append(attr("id", String.valueOf(it.id)))
        .append(attr("type", it.folder ? "1" : "0"))
        .append(attr("text", it.text()))
        .append(attr("img_id", String.valueOf(img)))
        .append(attr("simg_id", String.valueOf(simg)))
        .append(attr("sel", it.onSale ? "1" : "0"));
    if (!it.folder) {
      sb.append("/>");
      return;
    }
    sb.append(">");
    for (int i = 0; i < it.children.size(); i++) {
      appendItem(sb, (Item) it.children.elementAt(i));
    }
    sb.append("</item>");
  }

  /** POST search=<query>: the tracks whose artist or title holds the query; an empty body when none */
  private void search(HttpExchange ex) throws IOException {
    if (!"POST".equals(ex.getRequestMethod())) {
      send(ex, 405, "text/plain", bytes("POST search=<query>"));
      return;
    }
    String body = new String(readAll(ex.getRequestBody()), "UTF-8");
    String query = body.startsWith("search=") ? decode(body.substring(7)).trim().toLowerCase() : "";
    Vector found = new Vector();
    if (query.length() > 0) {
      collect(root, query, found);
    }
    if (found.isEmpty()) {
      send(ex, 200, "text/xml; charset=utf-8", new byte[0]);
    } else {
      xml(ex, catalog(found, false));
    }
  }

  private static void collect(Item f, String query, Vector found) {
    for (int i = 0; i < f.children.size(); i++) {
      Item it = (Item) f.children.elementAt(i);
      if (it.folder) {
        collect(it, query, found);
      } else if (it.artist.toLowerCase().indexOf(query) >= 0 || it.title.toLowerCase().indexOf(query) >= 0
          || it.text().toLowerCase().indexOf(query) >= 0) {
        found.addElement(it);
      }
    }
  }

  // billing: /de/billing?id= (step 1), /de/billing/sms|card?id= (a choice), /de/billing/confirm?id= (step 2),
  // /de/billing/web?id= and /de/billing/sms|card/page?id= (pages the browser opens)

  private void billing(HttpExchange ex, String step, Item t) throws IOException {
    if (t == null) {
      send(ex, 404, "text/plain", bytes("no track"));
      return;
    }
    String b = base() + "/billing";
    String what = "'" + t.text() + "'";
    String confirm = b + "/confirm?id=" + t.id;
    String by = step.startsWith("/sms") ? "by SMS" : step.startsWith("/card") ? "by credit card" : "on the web";
    if (step.equals("")) {
      if (isPaid(t)) {
        xml(ex, discovery(msg("You have bought " + what + ". Download it now?", 1, confirm), ""));
      } else if (singleMethod(t)) {
        xml(ex, discovery(msg("Buy " + what + " for " + t.price + " EUR?", 1, confirm), ""));
      } else {
        xml(ex, discovery(msg("Buy " + what + " for " + t.price + " EUR: choose how to pay.", 1, confirm),
            choice("Pay by SMS", b + "/sms?id=" + t.id, false)
            + choice("Pay by credit card", b + "/card?id=" + t.id, false)
            + choice("Pay on the web", b + "/web?id=" + t.id, true)));
      }
    } else if (step.equals("/sms") || step.equals("/card")) {
      xml(ex, discovery(msg("Pay " + t.price + " EUR for " + what + " " + by + "?", 1, b + step + "/page?id=" + t.id), ""));
    } else if (step.equals("/confirm")) {
      if (isPaid(t)) {
        xml(ex, discovery(msg("Thank you. " + what + " is ready to download.", 0, base() + "/full?id=" + t.id), ""));
      } else {
        xml(ex, discovery(msg("No payment was received for " + what + ". The track was not bought.", 0, null), ""));
      }
    } else if (step.equals("/web") || step.equals("/sms/page") || step.equals("/card/page")) {
      html(ex, "Pay " + by, isPaid(t) ? what + " is paid." : what + " costs " + t.price
          + " EUR. No payment has been received.");
    } else {
      send(ex, 404, "text/plain", bytes("no billing step " + step));
    }
  }

  /** tracks up to 1 EUR are paid by SMS alone; dearer ones offer a choice of payment */
  private static boolean singleMethod(Item t) {
    return Double.parseDouble(t.price) <= 1.0;
  }

  private boolean isPaid(Item t) {
    return paid.containsKey(new Integer(t.id));
  }

  private static String discovery(String msg, String choices) {
    return "<discovery>" + msg + choices + "</discovery>";
  }

  private static String msg(String text, int type, String url) {
    return "<msg" + attr("text", text) + attr("type", String.valueOf(type))
        + (url != null ? attr("url", url) : "") + attr("browserhandover", "false") + "/>";
  }

  private static String choice(String text, String url, boolean browser) {
    return "<multichoice" + attr("text", text) + attr("url", url)
        + attr("browserhandover", browser ? "true" : "false") + "/>";
  }

  // images and audio

  private byte[] banner(int id) {
    if (id == TRACK_ICON || id == TRACK_ICON_SEL) {
      return png(icon(0x3366CC, false, id == TRACK_ICON_SEL));
    }
    Item f = find(root, id / 10);
    if (f == null || !f.folder || (id % 10 != 1 && id % 10 != 2)) {
      return null;
    }
    return png(icon(color(f.id), true, id % 10 == 2));
  }

  private static int color(int id) {
    return Color.HSBtoRGB((id * 37 % 360) / 360f, 0.6f, 0.85f) & 0xFFFFFF;
  }

  /** a 16x16 icon: a folder tab or a note on a square, light with a white frame when selected */
  private static BufferedImage icon(int rgb, boolean folder, boolean selected) {
    BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
    int bg = selected ? 0xFFFFFF : 0x202020;
    int fg = selected ? lighter(rgb) : rgb;
    for (int y = 0; y < 16; y++) {
      for (int x = 0; x < 16; x++) {
        boolean frame = x == 0 || y == 0 || x == 15 || y == 15;
        boolean shape = folder ? (y >= 5 && y <= 13 && x >= 2 && x <= 13) || (y >= 3 && y < 5 && x >= 2 && x <= 7)
            : ((x - 6) * (x - 6) + (y - 11) * (y - 11) <= 6) || (x >= 8 && x <= 9 && y >= 2 && y <= 11);
        img.setRGB(x, y, frame ? (selected ? 0xFFFFFF : 0x606060) : shape ? fg : bg);
      }
    }
    return img;
  }

  private static int lighter(int rgb) {
    int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
    return ((r + 255) / 2 << 16) | ((g + 255) / 2 << 8) | (b + 255) / 2;
  }

  /** a 64x64 cover: a gradient in the track's colour with a disc */
  private static BufferedImage cover(Item t) {
    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    int rgb = color(t.id);
    for (int y = 0; y < 64; y++) {
      for (int x = 0; x < 64; x++) {
        int d = (x - 32) * (x - 32) + (y - 32) * (y - 32);
        int c = d <= 16 ? 0xF0F0F0 : d <= 576 ? 0x181818 : shade(rgb, 64 + y * 3);
        img.setRGB(x, y, c);
      }
    }
    return img;
  }

  private static int shade(int rgb, int k) {
    int r = ((rgb >> 16) & 255) * k / 256, g = ((rgb >> 8) & 255) * k / 256, b = (rgb & 255) * k / 256;
    return (r << 16) | (g << 8) | b;
  }

  /** a skin image the jar lacks: a 16x16 grey placeholder */
  private static BufferedImage placeholder() {
    BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 16; y++) {
      for (int x = 0; x < 16; x++) {
        img.setRGB(x, y, x == 0 || y == 0 || x == 15 || y == 15 ? 0x808080 : 0xC0C0C0);
      }
    }
    return img;
  }

  private static byte[] png(BufferedImage img) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(img, "png", out);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return out.toByteArray();
  }

  /**
   * An MP3 clip of the track: an ID3v2.3 tag (title, artist) and silent MPEG-1 Layer III frames,
   * 128 kbit/s (the rate the MMAPI stand-in reads at), 32 kHz, mono (576 bytes, 36 ms each).
   */
  private static byte[] clip(Item t, int seconds) {
    ByteArrayOutputStream tag = new ByteArrayOutputStream();
    id3Frame(tag, "TIT2", t.title);
    id3Frame(tag, "TPE1", t.artist);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int n = tag.size();
    out.write('I');
    out.write('D');
    out.write('3');
    out.write(3);
    out.write(0);
    out.write(0);
    out.write((n >> 21) & 127);
    out.write((n >> 14) & 127);
    out.write((n >> 7) & 127);
    out.write(n & 127);
    out.write(tag.toByteArray(), 0, n);
    byte[] frame = new byte[576];
    frame[0] = (byte) 0xFF;
    frame[1] = (byte) 0xFB;
    frame[2] = (byte) 0x98;
    frame[3] = (byte) 0xC0;
    for (int i = seconds * 32000 / 1152; i > 0; i--) {
      out.write(frame, 0, frame.length);
    }
    return out.toByteArray();
  }

  private static void id3Frame(ByteArrayOutputStream out, String id, String text) {
    byte[] b = latin1(text);
    int n = b.length + 1;
    out.write(latin1(id), 0, 4);
    out.write(n >>> 24);
    out.write((n >> 16) & 255);
    out.write((n >> 8) & 255);
    out.write(n & 255);
    out.write(0);
    out.write(0);
    out.write(0);
    out.write(b, 0, b.length);
  }

  // catalog helpers

  private static Item find(Item f, int id) {
    for (int i = 0; i < f.children.size(); i++) {
      Item it = (Item) f.children.elementAt(i);
      if (it.id == id) {
        return it;
      }
      if (it.folder) {
        Item r = find(it, id);
        if (r != null) {
          return r;
        }
      }
    }
    return null;
  }

  private Item track(String id) {
    Item t = find(root, number(id));
    return t != null && !t.folder ? t : null;
  }

  /** the folders (or tracks) under an item */
  private static int count(Item f, boolean folders) {
    int n = 0;
    for (int i = 0; i < f.children.size(); i++) {
      Item it = (Item) f.children.elementAt(i);
      if (it.folder == folders) {
        n++;
      }
      if (it.folder) {
        n += count(it, folders);
      }
    }
    return n;
  }

  // HTTP helpers

  private static int number(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return -1;
    }
  }

  private static Hashtable params(String raw) {
    Hashtable q = new Hashtable();
    if (raw != null) {
      String[] pairs = raw.split("&");
      for (int i = 0; i < pairs.length; i++) {
        int eq = pairs[i].indexOf('=');
        if (eq > 0) {
          q.put(decode(pairs[i].substring(0, eq)), decode(pairs[i].substring(eq + 1)));
        }
      }
    }
    return q;
  }

  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (RuntimeException e) {
      return s;
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }

  private static String attr(String name, String value) {
    StringBuffer sb = new StringBuffer(" ").append(name).append("=\"");
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;" : String.valueOf(c));
    }
    return sb.append('"').toString();
  }

  private static String page(String title, String text) {
    return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
        + text + "</p></body></html>";
  }

  private static void html(HttpExchange ex, String title, String text) throws IOException {
    send(ex, 200, "text/html", page(title, text));
  }

  private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
    send(ex, code, type + "; charset=utf-8", bytes(text));
  }

  private static void xml(HttpExchange ex, String text) throws IOException {
    send(ex, 200, "text/xml; charset=utf-8", bytes(text));
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }

  private static byte[] bytes(String s) {
    try {
      return s.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  private static byte[] latin1(String s) {
    try {
      return s.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    for (int n; (n = in.read(buf)) > 0;) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }
}

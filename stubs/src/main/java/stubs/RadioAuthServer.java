/*
 * Stand-in for the radio's (001_app, MusicCast) HTTP authentication server, which cannot be had here.
 * The radio sends it two plain GETs, with no parameters of its own:
 *   firsturl              (path /first) Radio.fetchAuthentication, first launch only: a <context>
 *                         whose element carries mc-url-authentication, the URL of the second request
 *                         (read by ContextParser: attributes of every element but context/Authorization);
 *   mc-url-authentication (path /auth) SubscriptionChecker: <music_cast><authorization .../></music_cast>,
 *                         read by AuthenticationCommand; SubscriptionChecker.checkStatus decides on
 *                         authenticated= "yes" (with clientid, userradioid, roaming, roamlock),
 *                         "unknown" (no subscription) or "expired"; subscriptionurl is always given.
 *   /subscribe            the subscription page that answer points the browser at (describes the account).
 * It keeps one account. Not subscribed (authenticated="unknown") until a test's own call
 * setSubscribed(true); setExpired(true) makes it "expired". No argument, property or request
 * makes it answer yes. RadioStreamServer asks isSubscriber(clientid) at SETUP and while streaming.
 * Start: java -cp target/suite-stubs.jar stubs.RadioAuthServer [port]   (127.0.0.1, default 8090)
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RadioAuthServer implements HttpHandler {

  /** The account's own radio (personal station of RadioStreamServer), sent as userradioid. */
  public static final long USER_RADIO = 11384L;

  private static int accounts = 0;

  private final HttpServer server;
  private final String clientId;
  private boolean subscribed = false;
  private boolean expired = false;

  public RadioAuthServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    server.createContext("/", this);
    synchronized (RadioAuthServer.class) {
      clientId = "mc" + (1000 + ++accounts);
    }
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public String getClientId() {
    return clientId;
  }

  public synchronized void setSubscribed(boolean subscribed) {
    this.subscribed = subscribed;
  }

  public synchronized void setExpired(boolean expired) {
    this.expired = expired;
  }

  public synchronized boolean isExpired() {
    return expired;
  }

  /** True when clientId is this account's and its subscription is running. */
  public synchronized boolean isSubscriber(String clientId) {
    return subscribed && !expired && this.clientId.equals(clientId);
  }

  private synchronized String state() {
    return expired ? "expired" : subscribed ? "yes" : "unknown";
  }

  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String base = "http://127.0.0.1:" + getPort();
    String type = "text/xml; charset=UTF-8";
    String body = null;
    int code = 200;
    if (!"GET".equals(exchange.getRequestMethod())) {
      code = 405;
    } else if (path.equals("/first")) {
      body = "<context><Authorization><cfg mc-url-authentication=\"" + base + "/auth\"/></Authorization></context>";
    } else if (path.equals("/auth")) {
      String state = state();
      StringBuffer xml = new StringBuffer("<music_cast><authorization authenticated=\"").append(state).append('"');
      if (state.equals("yes")) {
        xml.append(" clientid=\"").append(clientId).append("\" userradioid=\"").append(USER_RADIO);
        xml.append("\" roaming=\"no\" roamlock=\"no\"");
      }
      xml.append(" subscriptionurl=\"").append(base).append("/subscribe\"/></music_cast>");
      body = xml.toString();
    } else if (path.equals("/subscribe")) {
      type = "text/html; charset=UTF-8";
      body = "<html><body><p>MusicCast account " + clientId + ": subscription " + state() + ".</p></body></html>";
    } else {
      code = 404;
    }
    byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
    OutputStream out = exchange.getResponseBody();
    out.write(data);
    out.close();
  }

  public static void main(String[] args) throws IOException {
    RadioAuthServer auth = new RadioAuthServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    auth.start();
    System.out.println("Radio authentication stand-in on http://127.0.0.1:" + auth.getPort() + "/ (/first, /auth)");
  }
}

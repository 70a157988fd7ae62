/*
 * Serves chosen authentication answers from a local HttpServer and checks how
 * SubscriptionChecker.authenticate reads each one. The outcome is either a pass or an
 * AuthException carrying a code and a localized message. The app is started first so resources and
 * config exist, and then the config's authentication address is pointed at this server.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** SubscriptionChecker's decision on the authentication answer (the stand-in gives only some of these). */
public class SubscriptionCheckerTest extends RadioTestCase {

  /**
   * Read by the handler on the server's thread for each request, so both must be set before each
   * check.
   */
  private String answer;
  private int status;

  /**
   * Wraps the authorization in the music_cast root. Code 0 means no exception may be thrown; for
   * code 2 the expected message is the text from the answer rather than a localized key.
   */
  private void check(String authorization, int code, String key) throws Exception {
    answer = "<music_cast>" + authorization + "</music_cast>";
    try {
      new SubscriptionChecker().authenticate();
    } catch (AuthException e) {
      assertEquals(authorization, code, e.code);
      assertEquals(authorization, code == 2 ? "Please update" : text(key), e.getMessage());
      return;
    }
    assertEquals(authorization + " passed", 0, code);
  }

  @Test
  public void authorizationAnswerDecides() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
    try {
      start();
      // Waits for the first-launch dialog so the app is running and its config is loaded before
      // the address is changed.
      dialog("msg_first_launch");
      ResourceManager.getInstance().getConfig("music_radio").put("mc-url-authentication",
          "http://127.0.0.1:" + server.getAddress().getPort() + "/auth");
      status = 200;
      String ok = " clientid=\"mc9\" userradioid=\"1\" roaming=\"no\" roamlock=\"no\"";
      check("<authorization authenticated=\"yes\"" + ok + "/>", 0, null);
      // Roaming passes only with roamlock set; roaming without it fails with the roaming key, and
      // an empty clientid fails identification.
      check("<authorization authenticated=\"yes\" clientid=\"mc9\" roaming=\"yes\" roamlock=\"yes\"/>", 0, null);
      check("<authorization authenticated=\"yes\" clientid=\"mc9\" roaming=\"yes\" roamlock=\"no\"/>", 1, "error_roaming");
      check("<authorization authenticated=\"yes\" clientid=\"\" roaming=\"no\"/>", 1, "error_failed_to_identify");
      check("<authorization authenticated=\"yes\"" + ok + "/><message text=\"Please update\" url=\"http://u\"/>", 2, "");
      check("<authorization authenticated=\"unknown\"/>", 1, "error_no_subscription");
      check("<authorization authenticated=\"wrong_version\"/>", 1, "error_wrong_protocol");
      check("<authorization authenticated=\"expired\"/>", 1, "error_subscription_expired");
      // A 500 status fails even with a body that passed before, so the status is checked as well
      // as the body.
      status = 500;
      check("<authorization authenticated=\"yes\"" + ok + "/>", 1, "error_failed_to_identify");
    } finally {
      server.stop(0);
    }
  }
}

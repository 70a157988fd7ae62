/*
 * Stands in for the PixOTA photo servers' network side: an HTTP/1.1 listener on 127.0.0.1 with
 * keep-alive connections. The photo app's HttpConnection requests and its upload socket (raw
 * HTTP/1.1 POSTs one after another on one socket, each reply read with "Content-Length:" as
 * written) both come here; PhotoServer answers each request.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class PhotoListener implements Runnable {

  private final PhotoServer server;
  private final ServerSocket socket;
  private final Vector connections = new Vector();
  private final Thread thread;

  public PhotoListener(PhotoServer server, int port) throws IOException {
    this.server = server;
    socket = new ServerSocket();
    socket.setReuseAddress(true);
    socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    thread = new Thread(this, "PhotoListener-" + getPort());
    thread.setDaemon(true);
    thread.start();
  }

  public int getPort() {
    return socket.getLocalPort();
  }

  public void run() {
    while (!socket.isClosed()) {
      try {
        final Socket c = socket.accept();
        connections.addElement(c);
        Thread t = new Thread(new Runnable() {
          public void run() {
            serve(c);
          }
        }, "PhotoConnection");
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        // closed by stop()
      }
    }
  }

  /** Returns once the port is free: the socket is closed only when the thread blocked in accept() has left it. */
  public void stop() {
    try {
      socket.close();
      thread.join();
    } catch (IOException e) {
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    for (int i = connections.size() - 1; i >= 0; i--) {
      close((Socket) connections.elementAt(i));
    }
  }

  private void serve(Socket c) {
    try {
      InputStream in = new BufferedInputStream(c.getInputStream());
      OutputStream out = c.getOutputStream();
      PhotoRequest r;
      while ((r = read(in)) != null) {
        server.handle(r);
        out.write(replyBytes(r));
        out.flush();
        if (r.close) {
          break;
        }
      }
    } catch (IOException e) {
      // the client went away
    } finally {
      close(c);
    }
  }

  private void close(Socket c) {
    connections.removeElement(c);
    try {
      c.close();
    } catch (IOException e) {
    }
  }

  static PhotoRequest read(InputStream in) throws IOException {
    String line = line(in);
    while (line != null && line.length() == 0) {
      line = line(in);
    }
    if (line == null) {
      return null;
    }
    String[] parts = line.split(" ");
    if (parts.length < 2) {
      // A malformed request line ends the connection with no reply here, where an HTTP server
      // answers 400 Bad Request.
      throw new IOException("bad request line: " + line);
    }
    PhotoRequest r = new PhotoRequest();
    r.method = parts[0];
    r.path = parts[1];
    int q = r.path.indexOf('?');
    if (q != -1) {
      r.query = r.path.substring(q + 1);
      r.path = r.path.substring(0, q);
    }
    while ((line = line(in)) != null && line.length() > 0) {
      int colon = line.indexOf(':');
      if (colon > 0) {
        r.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
      }
    }
    if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      int n;
      while ((n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0) {
        body.write(bytes(in, n));
        line(in);
      }
      while ((line = line(in)) != null && line.length() > 0) {
      }
      r.body = body.toByteArray();
    } else {
      r.body = bytes(in, r.intHeader("Content-Length", 0));
    }
    // Only Connection: close ends the exchange here, so an HTTP/1.0 request without Connection:
    // keep-alive also stays open, unlike HTTP, where such a connection closes after the reply.
    r.close = "close".equalsIgnoreCase(r.header("Connection"));
    return r;
  }

  private static String line(InputStream in) throws IOException {
    StringBuffer b = new StringBuffer();
    int c;
    while ((c = in.read()) != '\n') {
      if (c == -1) {
        return b.length() == 0 ? null : b.toString();
      }
      if (c != '\r') {
        b.append((char) c);
      }
    }
    return b.toString();
  }

  private static byte[] bytes(InputStream in, int n) throws IOException {
    byte[] b = new byte[n];
    int off = 0;
    while (off < n) {
      int k = in.read(b, off, n - off);
      if (k == -1) {
        throw new EOFException("body cut short at " + off + " of " + n);
      }
      off += k;
    }
    return b;
  }

  /** Status line and headers as the upload client reads them: "HTTP/1.1 " and "Content-Length:". */
  static byte[] replyBytes(PhotoRequest r) throws IOException {
    StringBuffer h = new StringBuffer();
    // Unlike HTTP/1.1's standard reason phrases, such as Not Found for 404, this stub writes OK
    // for every status below 300 and Error for all others.
    h.append("HTTP/1.1 ").append(r.status).append(r.status < 300 ? " OK" : " Error").append("\r\n");
    h.append("Content-Type: ").append(r.contentType).append("\r\n");
    for (int i = 0; i < r.replyHeaders.size(); i++) {
      h.append(r.replyHeaders.elementAt(i)).append("\r\n");
    }
    h.append("Content-Length: ").append(r.reply.length).append("\r\n");
    h.append("Connection: ").append(r.close ? "close" : "Keep-Alive").append("\r\n\r\n");
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    all.write(h.toString().getBytes("ISO-8859-1"));
    all.write(r.reply);
    return all.toByteArray();
  }
}

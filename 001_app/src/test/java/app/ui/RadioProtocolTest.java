/*
 * Checks the radio's protocol code without the emulator or any server, using only in-memory
 * strings and byte streams. RtspCodec parses settings text that Bookmarks merges into a header
 * table, TypeCodec reads tagged replies and writes requests built by RequestFactory, and ErrorInfo
 * maps numeric codes to message keys. Each test builds its input and compares the decoded fields
 * or the encoded text directly.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The streaming protocol's rules: settings text, packet framing, error codes. */
public class RadioProtocolTest {

  /**
   * Settings text made of sections, each opened by an "i=" line. The current and favoris sections
   * carry key:value track fields, and the personal and thematic sections carry "number:name"
   * stations. The test expects two personal stations, one thematic station and one favourite from
   * this text.
   */
  private static final String SETTINGS = "i=current\na=\nm=\nartist:Ada Kess\ntitle:Glass Harbour\nid_product:50102\nduration:182\n"
      + "i=personal\na=\nm=\n11384:My radio\na=\nm=\n11385:Workout\ni=thematic\na=\nm=\n1:Pop hits\n"
      + "i=favoris\na=\nm=\nartist:Kiro\ntitle:Run the Line\nid_product:50111\n";

  @Test
  public void settingsTextGivesTrackStationsAndBookmarks() {
    Hashtable headers = new Hashtable();
    // The table starts empty, and mergeTables fills it from the parsed sections.
    Bookmarks.mergeTables(RtspCodec.parseSettings(SETTINGS), headers);
    TrackInfo current = Bookmarks.getCurrentBookmark(headers);
    assertEquals("Ada Kess", current.artist);
    assertEquals("Glass Harbour", current.title);
    assertEquals(50102, current.productId);
    assertEquals(182, current.duration);
    Vector personal = Bookmarks.getPersonalBookmarks(headers);
    assertEquals(2, personal.size());
    assertEquals(11385, ((Channel) personal.elementAt(1)).channelId);
    assertEquals("Workout", ((Channel) personal.elementAt(1)).name);
    assertEquals("Pop hits", ((Channel) Bookmarks.getThematicBookmarks(headers).elementAt(0)).name);
    // An added bookmark goes after the favourite parsed from the text, so index 0 is the parsed
    // track and index 1 the added one.
    Bookmarks.addBookmark(headers, new Track(50100, "Nina Vale", "Paper Boats"));
    Vector favoris = Bookmarks.getFavoris(headers);
    assertEquals(new Track(50111, "Kiro", "Run the Line"), favoris.elementAt(0));
    assertEquals(new Track(50100, "Nina Vale", "Paper Boats"), favoris.elementAt(1));
    // Merging a second text that has only a current section replaces the current track and keeps
    // both personal stations, so the merge works section by section.
    Bookmarks.mergeTables(RtspCodec.parseSettings("i=current\na=\nm=\nartist:Lumi\ntitle:Sunday Radio\nid_product:50120\nduration:150\n"), headers);
    assertEquals("Lumi", Bookmarks.getCurrentBookmark(headers).artist);
    assertEquals(2, Bookmarks.getPersonalBookmarks(headers).size());
  }

  /**
   * Puts the four-letter tag in front of the body so the codec reads the same bytes it would get
   * from the network; the tag picks the packet class that is returned.
   */
  private static Packet read(String tag, byte[] body) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    bytes.write(tag.getBytes("US-ASCII"));
    bytes.write(body);
    return TypeCodec.getInstance().readMessage(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
  }

  @Test
  public void repliesAreFramedByTheirTag() throws Exception {
    // An RTSP reply is a status line, headers and a body, ended by NUL. The decoded packet reuses
    // generic field names: flags holds the status, timestamp the CSeq, offset the Session and name
    // the body text.
    InboundPacket setup = (InboundPacket) read("RTSP", ("/1.0 200 OK\r\nCSeq: 1\r\nSession: 4001\r\n"
        + "Transport: RP/AVP/TCP\r\nContent-Type: text/parameters\r\nContent-Length: 9\r\ni=thematic\n\0").getBytes("UTF-8"));
    assertEquals(200, setup.flags);
    assertEquals(1, setup.timestamp);
    assertEquals(4001, setup.offset);
    assertEquals("i=thematic\n", setup.name);
    // A reply with no body still gives its status code, here 451.
    assertEquals(451, ((InboundPacket) read("RTSP", "/1.0 451 Parameter Not Understood\r\nCSeq: 7\r\nSession: 4001\r\n\0".getBytes("UTF-8"))).flags);

    // An AUDI body is two ints followed by the audio bytes. The first int is read into size, and
    // the second is 8 + 3, the two ints' eight bytes plus three audio bytes, so the chunk gets
    // exactly 3 bytes.
    ByteArrayOutputStream audio = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(audio);
    out.writeInt(0);
    out.writeInt(8 + 3);
    out.write(new byte[] {1, 2, 3});
    AudioResponse chunk = (AudioResponse) read("AUDI", audio.toByteArray());
    assertEquals(0, chunk.size);
    assertEquals(3, chunk.bytes.length);
    assertEquals(3, chunk.bytes[2]);

    // A TEXT body is one code byte, here 5, then the message up to CRLF, then NUL.
    CodedMessage text = (CodedMessage) read("TEXT", "\5Subscription expired\r\n\0".getBytes("UTF-8"));
    assertEquals(5, text.code);
    assertEquals("Subscription expired", text.message);
  }

  /**
   * Decodes the written bytes as UTF-8 so the request can be compared as a plain string.
   */
  private static String write(Packet request) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    TypeCodec.getInstance().writeMessage(request, new DataOutputStream(bytes));
    return bytes.toString("UTF-8");
  }

  @Test
  public void requestsAreTheMethodThenTheTextThenNul() throws Exception {
    // The arguments are identity, IMEI, version, service, radio id 11384, CSeq 1 and client port
    // 5000; the device details go into the Transport line, and the identity appears both in the
    // query and as id.
    assertEquals("SETUP ?type=xml&identity=mc1001&idradio=11384 RTSP/1.0\r\nCSeq: 1\r\nTransport:RP/AVP/TCP ;unicast ;client_port=5000"
        + ";imei=imei;version=1.0;service=48;osversion=osVersion;phonemodel=phoneModel;id=mc1001;TBP=222\r\n\0",
        write(RequestFactory.createSetup("mc1001", "imei", "1.0", "48", 11384, 1, 5000)));
    assertEquals("NEXT ?type=xml&identity=mc1001&idradio=1 RTSP/1.0\r\nCSeq: 2\r\nSession: 4001\r\n\0",
        write(RequestFactory.createNext(1, 2, 4001)));
    assertEquals("DEAL ?type=book&identity=mc1001&idproduct=50100 RTSP/1.0\r\nCSeq: 3\r\nSession: 4001\r\n\0",
        write(RequestFactory.createDeal(50100, 3, 4001)));
    // SYNCHRO puts its value directly before "RTSP/1.0" with no space, as in "-192RTSP/1.0"; the
    // base class waits for "SYNCHRO 3000RTSP/1.0" in exactly this form.
    assertEquals("SYNCHRO -192RTSP/1.0\r\nCSeq: 4\r\nSession: 4001\r\n\0", write(RequestFactory.createSynchro(-192, 4, 4001)));
  }

  @Test
  public void errorCodesGiveTheirMessageKeys() {
    RuntimeException e = new RuntimeException();
    // Each code the radio knows gets its own key, and 404 and 500 both give the no-server key. The
    // constructor without a code gives "Default", and any other code, such as 204, falls through
    // to error_global.
    assertEquals("error_no_network", new ErrorInfo(this, e, "", -2).errorKey);
    assertEquals("error_no_server", new ErrorInfo(this, e, "", 404).errorKey);
    assertEquals("error_no_server", new ErrorInfo(this, e, "", 500).errorKey);
    assertEquals("error_media", new ErrorInfo(this, e, "", -3).errorKey);
    assertEquals("error_no_catalog", new ErrorInfo(this, e, "", -5).errorKey);
    assertEquals("error_access_not_allowed", new ErrorInfo(this, e, "", -1).errorKey);
    assertEquals("Default", new ErrorInfo(this, e, "").errorKey);
    assertEquals("error_global", new ErrorInfo(this, e, "", 204).errorKey);
  }
}

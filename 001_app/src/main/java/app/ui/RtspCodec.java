/*
 * Encodes client requests as CRLF-separated text ending in a NUL byte, and decodes server replies
 * read byte by byte from a DataInputStream; it also turns a marker-based settings string into
 * trees of name/value items. buildRequest picks a layout from the command string in the packet
 * payload and takes header values from the packet's params table and its sentAt and receivedAt
 * fields. readResponse must read in a fixed order: status line, then headers up to and including
 * Session, then a NUL-terminated remainder. The low-level readers each leave the stream just past
 * their delimiter.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class RtspCodec
{
    /**
     * Walks the tokens as a small state machine: a lone "i" starts a fresh root TreeNode, "a"
     * hangs a new child node under that root, and "m" switches to property mode without changing
     * which node receives items. Tokens seen in media mode or before any marker are ignored. An
     * "a" needs an earlier "i", since root is dereferenced.
     */
    public static final Hashtable parseSettings(String setting)
    {
        String                  str;
        Vector                  vector;
        Vector                  pair;
        Hashtable               table;
        TreeNode                root        = null;
        TreeNode                node        = null;
        NameValuePair           item;
        int                     section     = -1;
        int                     i;
        final int               SESSION     = 1;
        final int               MEDIA       = 2;
        final int               PROPERTY    = 3;
        // 0 while items go to the root, 1 after an "a" marker so items go to the latest child
        // node.
        int                     propertyIndex = 0;

        table   = new Hashtable();
        vector  = MediaUtil.split(setting, '=', false, 2);

        for (i = 0; i < vector.size(); i++) {
            str = (String)vector.elementAt(i);

            if (str.equals("i") && str.length() == 1) {
                propertyIndex   = 0;
                section         = SESSION;
                root            = new TreeNode();
            } else if (str.equals("a") && str.length() == 1) {
                propertyIndex   = 1;
                section         = MEDIA;
                root.addNode(node = new TreeNode());
            } else if (str.equals("m") && str.length() == 1) {
                // propertyIndex is left as is, so "i","m" fills the root while "i","a","m" fills
                // the child.
                section = PROPERTY;
            } else {
                switch (section) {
                case SESSION :
                    // Several keys can map to the same root; a repeated key is overwritten with
                    // the newest root.
                    table.put(str, root);

                    break;

                case PROPERTY :
                    // For a token such as "rate:64", the first element becomes the item's name and
                    // the second its value.
                    pair    =   MediaUtil.split(str, ':', false, 2);
                    item    =   new NameValuePair((String)pair.elementAt(0),
                                                  (String)pair.elementAt(1));

                    if (propertyIndex != 0) {
                        node.addItem(item);
                    } else {
                        root.addItem(item);
                    }

                    break;
                }
            }
        }

        return table;
    }

    /**
     * The command word itself is not written here; each known command's text starts with a space
     * and a request target ending in "RTSP/1.0" and CRLF, then CSeq and, except for SETUP, a
     * Session header. Most setting keys include a trailing '='; a missing key is appended by
     * StringBuffer as the text "null". An unrecognised command yields only the NUL terminator.
     */
    public static final String buildRequest(OutboundPacket packet)
    {
        StringBuffer    header;
        String          command;
        Hashtable       settings;

        header      =   new StringBuffer(90);
        command     =   (String)packet.payload;
        settings    =   packet.params;

        if (command.equals("SETUP")) {
            header.append(buildXmlQuery(settings));
            header.append(cseqHeader(packet));
            // SETUP adds one Transport header whose semicolon-separated fields carry the client
            // port and device details, ending with a fixed TBP value.
            header.append("Transport").append(':');
            header.append("RP/AVP/TCP ").append(';');
            header.append("unicast ").append(';');
            header.append("client_port").append('=').append(settings.get("client_port="));
            header.append(';').append("imei").append('=').append(settings.get("imei="));
            header.append(';').append("version").append('=').append(settings.get("version="));
            header.append(';').append("service").append('=').append(settings.get("service="));
            header.append(';').append("osversion=").append(settings.get("osversion="));
            header.append(';').append("phonemodel=").append(settings.get("phonemodel="));
            header.append(';').append("id").append('=').append(settings.get("identity="));
            header.append(';').append("TBP").append('=').append(222);
            header.append("\r\n");
        } else if (command.equals("PLAY")         ||
                   command.equals("PAUSE")        ||
                   command.equals("TEARDOWN")     ||
                   command.equals("PREVIOUS")     ||
                   command.equals("NEXT")         ||
                   command.equals("DESCRIBE")) {
            header.append(buildXmlQuery(settings));
            header.append(cseqHeader(packet));
            header.append(sessionHeader(packet));
        } else if (command.equals("OPTIONS")) {
            //
            //  OPTIONS * RTSP/1.0
            //  CSeq: 1
            //  Session: 12345678
            //
            header.append(' ').append(" * ").append("RTSP/1.0").append("\r\n");
            header.append(cseqHeader(packet));
            header.append(sessionHeader(packet));
        } else if (command.equals("SYNCHRO")) {
            // Unlike the other keys, synchro_time has no trailing '=', and its value is followed
            // directly by RTSP/1.0 with no space between.
            header.append(' ').append(settings.get("synchro_time")).append(
                          "RTSP/1.0").append("\r\n");
            header.append(cseqHeader(packet));
            header.append(sessionHeader(packet));
        } else if (command.equals("DEAL")) {
            // DEAL ?type=book&identity=21&idproduct=33 RTSP/1.0\r\n
            //   CSeq: 3\r\n
            //   Session: 1\r\n
            header.append(' ').append("?type=book").append('&');
            header.append("identity").append('=').append(settings.get("identity="));
            header.append('&').append("idproduct").append('=').append(settings.get("idproduct="));
            header.append(' ').append("RTSP/1.0").append("\r\n");
            header.append(cseqHeader(packet));
            header.append(sessionHeader(packet));
        }

        // Every request ends with a NUL byte, the same delimiter readNullTerminated looks for when
        // reading.
        header.append('\0');
        return header.toString();
    }

    /**
     * Example: identity 21 and idradio 5 give " ?type=xml&identity=21&idradio=5 RTSP/1.0" followed
     * by CRLF.
     */
    private static StringBuffer buildXmlQuery(Hashtable settings)
    {
        StringBuffer    buffer;

        buffer  =   new StringBuffer(30);

        buffer.append(' ').append("?type=xml").append('&');
        buffer.append("identity").append('=').append(settings.get("identity="));
        buffer.append('&').append("idradio").append('=').append(settings.get("idradio="));
        buffer.append(' ').append("RTSP/1.0").append("\r\n");
        return buffer;
    }

    /**
     * CSeq takes its number from the packet's sentAt field, e.g. sentAt 3 gives "CSeq: 3" and
     * CRLF.
     */
    private static StringBuffer cseqHeader(OutboundPacket packet)
    {
        StringBuffer    buffer;

        buffer  =   new StringBuffer(10);

        buffer.append("CSeq").append(": ");
        buffer.append(packet.sentAt).append("\r\n");
        return buffer;
    }

    /**
     * The Session header value comes from the packet's receivedAt field.
     */
    private static StringBuffer sessionHeader(OutboundPacket packet)
    {
        StringBuffer    buffer;

        buffer  =   new StringBuffer(15);

        buffer.append("Session: ").append(packet.receivedAt);
        buffer.append("\r\n");
        return buffer;
    }

    /**
     * Each step consumes exactly its own part of the stream, so the order cannot change: the
     * header loop starts right after the status line, and the capability read takes everything up
     * to the next NUL.
     */
    public static final void readResponse(InboundPacket packet,
                                          DataInputStream stream) throws IOException
    {
        readResponseStatus(packet, stream);
        readSessionHeaders(packet, stream);
        readCapabilities(packet, stream);
    }

    /**
     * Here the first byte is the code itself (0 to 255, or -1 at end of stream); the
     * NUL-terminated text after it, minus its last two characters, becomes the message. Text of
     * two characters or fewer leaves message unchanged.
     */
    public  static final void readStatusLine(CodedMessage    target,
                                             DataInputStream stream) throws IOException
    {
        String  line;

        target.code     = stream.read();

        if ((line = readNullTerminated(stream)) != null) {
            if (line.length() > 2) {
                target.message = line.substring(0, line.length() - 2);
            }
        }
    }

    private static void readResponseStatus(InboundPacket    target,
                                           DataInputStream  stream) throws IOException
    {
        // skips five bytes, reads the three-digit status code, then skips
        // one byte and the rest of the line
        stream.read();
        stream.read();
        stream.read();
        stream.read();
        stream.read();

        // The three bytes must be ASCII digits, otherwise parseInt throws NumberFormatException.
        target.flags  = Integer.parseInt(new String(StreamUtil.readBytes(stream, 3)));

        stream.read();
        readLine(stream);
    }

    /**
     * Keeps the body after the leading header lines: three lines are dropped after a Transport
     * header, two after Content-Type, one after Public; any other first line leaves name
     * untouched.
     */
    private static void readCapabilities(InboundPacket    target,
                                         DataInputStream  stream) throws IOException
    {
        String  line;

        line    =   readNullTerminated(stream);

        if (line.startsWith("Transport:")) {
            target.name =   skipLines(line, 3);
        } else if (line.startsWith("Content-Type:")) {
            target.name =   skipLines(line, 2);
        } else if (line.startsWith("Public:")) {
            target.name =   skipLines(line, 1);
        }
    }

    //
    // Private Constants
    //

    private static final byte COLON             = ':';	// ASCII colon
    private static final byte CARRIAGE_RETURN   = '\r';	// ASCII CR (Carriage Return)

    /**
     * The zero byte is consumed but not kept; reaching the end of the stream first throws
     * EOFException instead of returning partial text.
     */
    private static String readNullTerminated(DataInputStream	stream) throws IOException
    {
        ByteArrayOutputStream	buffer;
        byte[]					array;
        int						value;

        buffer  =   new ByteArrayOutputStream();

        while ((value = stream.read()) != 0) {
            if (value < 0) {
                throw new EOFException();
            }
            buffer.write(value);
        }

        array = buffer.toByteArray();

        return new String(array, "UTF-8");
    }

    /**
     * Reads "Label: value" lines, skipping the one byte after each colon, until a Session label is
     * seen; CSeq goes to timestamp, Session to offset, and other headers are read and dropped.
     * Without a Session header the loop runs until readByte throws EOFException, and non-numeric
     * values make parseLong throw.
     */
    private static void readSessionHeaders(InboundPacket    target,
                                           DataInputStream  stream) throws IOException
    {
        String label;
        String value;

        label = null;

        while (!"Session".equals(label)) {
            label   =   readUntil(stream, COLON);
            stream.read();
            value   =   readLine(stream);

            if (label.equals("CSeq")) {
                target.timestamp = Long.parseLong(value);
            }

            if (label.equals("Session")) {
                target.offset = Long.parseLong(value);
            }
        }
    }

    private static String readUntil(DataInputStream stream,
                                    byte between) throws IOException
    {
        StringBuffer buffer;
        byte         value;

        buffer = new StringBuffer();

        while ((value = stream.readByte()) != between) {
            buffer.append((char)value);
        }

        return buffer.toString();
    }

    /**
      * retourne une ligne de texte terminée par CRLF (tous les octets jusqu'à \r, puis saute l'octet suivant)
      */
    private static String readLine(DataInputStream stream) throws IOException
    {
        StringBuffer  buffer;
        byte 		value;

        buffer = new StringBuffer();
        while ((value = stream.readByte()) != CARRIAGE_RETURN) {
            buffer.append((char)value);
        }

        // Unlike readByte, read returns -1 at end of stream instead of throwing, so a final CR
        // with nothing after it is still accepted.
        stream.read();
        return buffer.toString();
    }

    /**
     * Example: for "Public: X\r\nBODY" and number 1, the CRLF is found at 9, index becomes 11, and
     * "BODY" is returned.
     */
    private static String skipLines(String text, int number)
    {
        int             index   =   0;

        for (int i = 0; i < number; i++) {
            index   =   text.indexOf("\r\n", index) + 2;
        }

        return text.substring(index);
    }
}

/*
 * Maps a stream type token to a parser or reader built over the given input stream and returns it
 * as a Listener. The six type constants are distinct, empty anonymous objects, so they are
 * compared by identity, and only these exact instances select a reader.
 */
package app.ui;

import java.io.InputStream;

public final class StreamReaderFactory
{
    public static final StreamType guiConfig = new StreamType() {};
    public static final StreamType context = new StreamType() {};
    public static final StreamType chunks = new StreamType() {};
    public static final StreamType plugin = new StreamType() {};
    public static final StreamType authentication = new StreamType() {};
    public static final StreamType xmlProperties = new StreamType() {};

    private StreamReaderFactory() {}

    public static final Listener createReader(StreamType streamtype, InputStream inputstream)
    {
        Object obj = null;
        if(guiConfig == streamtype)
            obj = new GuiConfigParser(inputstream);
        else
        if(context == streamtype)
            obj = new ContextParser(inputstream);
        else
        if(chunks == streamtype)
            obj = new ChunkReader(inputstream);
        else
        if(plugin == streamtype)
            obj = new PluginParser(inputstream);
        else
        if(authentication == streamtype)
            obj = new AuthenticationCommand(inputstream);
        else
        if(xmlProperties == streamtype)
            obj = new XmlPropertyLoader(inputstream);
        // An unknown or null type leaves obj null, so null is returned.
        return ((Listener) (obj));
    }
}

/*
 * Looks up the configured values of eight fixed key names through Config, creating the shared name
 * array on the first call and reusing it on later calls.
 */
package app.de;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class KeyMapping
{
    private static String[] keyNames = null;

    private KeyMapping()
    {
    }

    public static final Hashtable getKeyMap(MIDlet midlet)
    {
        if(keyNames == null) {
                keyNames = new String[] {"soft1", "soft2", "up", "down", "left", "right", "fire", "return"};
        }
        return Config.getProperties(keyNames);
    }
}

/*
 * Builds a key map by asking AppConfig for settings under nine fixed button names; the class only
 * offers this static method.
 */
package app.ui;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class KeyMaps {
    private KeyMaps() {
    }

    public static final Hashtable buildKeyMap(MIDlet midlet) {


        String[] buttons = new String[]{
                "soft1", "soft2", "up", "down", "left", "right", "fire", "five", "return"
        };

        Hashtable keymap = AppConfig.getSettings(buttons);

        return keymap;
    }


}

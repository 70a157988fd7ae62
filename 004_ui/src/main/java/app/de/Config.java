/*
 * Supplies string settings by name, filled on first use from three sources in order of precedence:
 * the MIDlet application property, a "key: value" file bundled as /res/config.txt, and built-in
 * defaults. Names outside the built-in table are looked up as application properties on demand and
 * cached. All state is one static table, and the class cannot be instantiated.
 */
package app.de;

import com.lorvotro.de.Main;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class Config {

    /**
     * Null until the first getProperty or loadDefaults call; loadDefaults replaces the table and
     * discards names cached by getProperty.
     */
    private static Hashtable properties;

    public final static String getProperty(String name) {
        if (properties == null) {
            loadDefaults();
        }
        // Only application properties are consulted for names not already present, and a hit is
        // cached so the next lookup is a table read. A name found nowhere returns null and is
        // looked up again on each call.
        if (!properties.containsKey(name) &&
            (readAppProperty(name) != null)
            ) {
            properties.put(name, readAppProperty(name));
        }
        return (String)properties.get(name);
    }

    public final static Hashtable getProperties(String[] names) {
        Hashtable result = new Hashtable();
        int idx = 0;
        for (int len = names.length; idx < len; idx++) {
            result.put(names[idx], getProperty(names[idx]));
        }
        return result;
    }

    /**
     * A null default leaves the name out unless the application or config file sets it. Example:
     * mwScrW is the application property if set, else the config file value, else "176".
     */
    public final static void loadDefaults() {
        String props[][] =
        {
            {"mwUA", "0"}, {"mwCid", "0"},
            {"X-Fake-msisdn", ""}, {"mwAppVer", "0"},
            {"mwScrW", "176"}, {"encoding", null},
            {"mw-se-ergonomie", "off"},
            {"mw-catalog-update", "off"},
            {"mw-DownloadFulltrack", "off"}, {"de-pool-url", null},
            {"soft1", "0"}, {"soft2", "0"}, {"up", "1"}, {"down", "6"},
            {"left", "2"}, {"right", "5"}, {"fire", "8"}, {"return", "0"},
            {"com-lorvotro-midp-ui-Debug-debug", "off"},
            {"com-lorvotro-midp-ui-Debug-output-console", "off"},
            {"com-lorvotro-midp-ui-Debug-output-system", "off"},
            {"key-pressed-delay", null}, {"time-out", null}
        };
        Hashtable cfgFile = readConfigFile();
        properties = new Hashtable();
        int i = 0;
        int len = props.length;
        for (; i < len; i++) {
            String name = props[i][0];
            String defaultValue = props[i][1];
            String appValue = readAppProperty(name);
            String cfgValue = (String)cfgFile.get(name);
            if (appValue != null) {
                properties.put(name, appValue);
            } else if (cfgValue != null) {
                properties.put(name, cfgValue);
            } else if (defaultValue != null) {
                properties.put(name, defaultValue);
            }
        }
    }

    /**
     * Parses "key: value" entries separated by newlines and trims both sides, so "mwScrW: 240"
     * yields mwScrW mapped to "240". Only the first colon splits, so a value may contain colons,
     * and a later duplicate key overwrites an earlier one.
     */
    private final static Hashtable readConfigFile() {
        String cfg =
            AppResources.getInstance().readResource("/res/config.txt");
        Hashtable result = new Hashtable();
        String delim = "\n", setter = ":", key = null, value = null;
        int idx = 0, idxPlus = 0;
        while (idx < cfg.length() &&
               (idxPlus = cfg.indexOf(setter, idx)) >= 0) {
            key = cfg.substring(idx, idxPlus);
            if (key != null) {
                key = key.trim();
                idx = idxPlus + 1;
                if ((idxPlus = cfg.indexOf(delim, idx)) < 0) {
                    idxPlus = cfg.length();
                }
                value = cfg.substring(idx, idxPlus);
                if (value != null) {
                    value = value.trim();
                    result.put(key, value);
                }
            }
            idx = idxPlus + delim.length();
        }
        return result;
    }

    private static String readAppProperty(String name) {
        return ((MIDlet)Main.getInstance()).getAppProperty(name);
    }



    private Config() {
    }

}

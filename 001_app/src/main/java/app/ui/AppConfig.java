/*
 * Serves trimmed string settings from a lazily built table that merges built-in defaults with
 * values from every configuration group the ResourceManager marks as enabled. The first getSetting
 * call triggers loadDefaults, which asks loadEnabledSettings for overrides and then fills the
 * table. getSettings looks up several keys at once through getSetting.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;

public final class AppConfig {
    /**
     * Stays null until loadDefaults runs, and each loadDefaults call replaces it, so calling it
     * again re-reads the enabled configuration.
     */
    private static Hashtable defaults;

    /**
     * The key must end up in defaults, either through a non-null built-in value or through an
     * enabled override; otherwise the cast yields null and trim throws. Surrounding spaces are
     * removed here, not at load time.
     */
    public static final String getSetting(String str) {
        if (defaults == null) {
            loadDefaults();
        }
        return ((String) defaults.get(str)).trim();
    }

    /**
     * Builds a new table on each call, and a missing key fails the same way as in getSetting.
     */
    public static final Hashtable getSettings(String[] strArr) {
        Hashtable hashtable = new Hashtable();
        for (int i = 0; i < strArr.length; i++) {
            hashtable.put(strArr[i], getSetting(strArr[i]));
        }
        return hashtable;
    }

    public static final void loadDefaults() {
        String[][] strArr = new String[][]{new String[]{"mwUA", "0"}, new String[]{"mwCid", "0"}, new String[]{"mwAppVer", "0"}, new String[]{"mwScrW", "176"}, new String[]{"MW-fake-msisdn", ""}, new String[]{"is-msisdn-enabled", "off"}, new String[]{"encoding", null}, new String[]{"mw-se-ergonomie", "off"}, new String[]{"mw-catalog-update", "off"}, new String[]{"mw-DownloadFulltrack", "off"}, new String[]{"de-pool-url", null}, new String[]{"soft1", "0"}, new String[]{"soft2", "0"}, new String[]{"up", String.valueOf(1)}, new String[]{"down", String.valueOf(6)}, new String[]{"left", String.valueOf(2)}, new String[]{"right", String.valueOf(5)}, new String[]{"fire", String.valueOf(8)}, new String[]{"return", "0"}, new String[]{"five", "0"}, new String[]{"com-lorvotro-midp-ui-Debug-debug", "off"}, new String[]{"com-lorvotro-midp-ui-Debug-output-console", "off"}, new String[]{"com-lorvotro-midp-ui-Debug-output-system", "off"}, new String[]{"key-pressed-delay", null}, new String[]{"AutentificationIsNeeded", "YES"}, new String[]{"mc-url-authentication", null}, new String[]{"AutentificationSitePort", "80"}, new String[]{"AutentificationRequest", "embed.php?v="}, new String[]{"subscriptionurl", null}, new String[]{"firsturl", "http://"}, new String[]{"handleActivity", "off"}, new String[]{"inactivityLimit", "200000"}, new String[]{"mw-session-count", "1"}};
        Hashtable loadEnabledSettings = loadEnabledSettings();
        defaults = new Hashtable();
        // Only keys from the built-in list are stored, so extra keys in an enabled group are
        // ignored. An override wins over the default: if an enabled group sets mwScrW to 240,
        // getSetting returns 240 instead of 176. Keys whose default is null, such as encoding,
        // appear only when an enabled group supplies them.
        for (int i = 0; i < strArr.length; i++) {
            String str = strArr[i][0];
            String str2 = strArr[i][1];
            String str3 = (String) loadEnabledSettings.get(str);
            if (str3 != null) {
                defaults.put(str, str3);
            } else if (str2 != null) {
                defaults.put(str, str2);
            }
        }
    }

    private static Hashtable loadEnabledSettings() {
        ResourceManager instance = ResourceManager.getInstance();
        Hashtable loadConfig = instance.loadConfig();
        Hashtable hashtable = new Hashtable();
        Enumeration keys = loadConfig.keys();
        while (keys.hasMoreElements()) {
            Hashtable config = instance.getConfig((String) keys.nextElement());
            // Every group must carry a state entry, otherwise equals is called on null. Groups in
            // any other state contribute nothing.
            if (config.get("state").equals("enable")) {
                hashtable = ResourceManager.copyInto(hashtable, config);
            }
        }
        return hashtable;
    }

    private AppConfig() {
    }
}

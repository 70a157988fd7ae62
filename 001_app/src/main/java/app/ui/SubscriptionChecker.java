/*
 * Checks a subscription against the authentication URL from the music_radio config. authenticate
 * fetches a table from that URL, merges it into the config table and then checks the merged
 * values. It throws AuthException code 2 for an update notice and code 1 with a localized message
 * for each failure. getSubscriptionUrl makes the same request but neither merges nor checks.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class SubscriptionChecker {
    private ResourceManager resources;
    private Hashtable settings;

    public SubscriptionChecker() {
        this.resources = ResourceManager.getInstance();
        this.settings = this.resources.getConfig("music_radio");
    }

    public final void authenticate() throws AuthException {
        mergeSettings(fetchSettings(getAuthenticationUrl(), null));
        checkStatus();
    }

    public final String getSubscriptionUrl(Refreshable refreshable) throws AuthException {
        return (String) fetchSettings(getAuthenticationUrl(), refreshable).get("subscriptionurl");
    }

    private String getAuthenticationUrl() {
        return (String) this.settings.get("mc-url-authentication");
    }

    /**
     * Only the authenticated values yes, unknown, wrong_version and expired are acted on; a
     * missing or other value returns normally. Under yes, an update notice comes first, then a
     * blank clientid, then roaming with roamlock no.
     */
    private void checkStatus() throws AuthException {
        if (hasValue("authenticated", "yes")) {
            if (hasValue("update", "yes")) {
                throwUpdate();
            }
            if (hasValue("clientid", "")) {
                failWith("error_failed_to_identify");
            }
            if (hasValue("roaming", "yes") && hasValue("roamlock", "no")) {
                failWith("error_roaming");
            }
        } else if (hasValue("authenticated", "unknown")) {
            failWith("error_no_subscription");
        } else if (hasValue("authenticated", "wrong_version")) {
            failWith("error_wrong_protocol");
        } else if (hasValue("authenticated", "expired")) {
            failWith("error_subscription_expired");
        }
    }

    private boolean hasValue(String key, String value) {
        // Missing keys never match, and present values are trimmed and lower-cased first, so " YES
        // " matches yes.
        if (!this.settings.containsKey(key) || !((String) this.settings.get(key)).toLowerCase().trim().equals(value)) {
            return false;
        }
        return true;
    }

    private void failWith(String key) throws AuthException {
        throw new AuthException(1, (String) this.resources.getLocalized(key));
    }

    private void throwUpdate() throws AuthException {
        // Falls back to the literal Update when the response has no text entry.
        throw new AuthException(2, this.settings.containsKey("text") ? (String) this.settings.get("text") : "Update");
    }

    private void mergeSettings(Hashtable updated) {
        if (updated != null) {
            Enumeration keys = updated.keys();
            while (keys.hasMoreElements()) {
                Object key;
                Object value;
                // Entries with a null value are skipped, and an existing key is overwritten by the
                // fetched value.
                if ((key = keys.nextElement()) != null && (value = updated.get(key)) != null) {
                    this.settings.put(key, value);
                }
            }
        }
    }

    private Hashtable fetchSettings(String authenticationUrl, Refreshable callback) throws AuthException {
        // The one-element array lets the anonymous listener hand the parsed table back out of the
        // callback.
        Hashtable[] result = new Hashtable[1];
        NetworkWrapper response;
        byte[] data;
        // A missing body or any status other than 200 throws code 1 with error_failed_to_identify.
        if ((data = (byte[]) (response = this.resources.fetch(authenticationUrl, null, callback)).data) == null || response.httpCode != 200) {
            failWith("error_failed_to_identify");
        } else {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            Listener reader;
            (reader = StreamReaderFactory.createReader(StreamReaderFactory.authentication, stream)).onSelect(new AbstractListener() {
                private final Hashtable[] holder;

                {
                    this.holder = result;
                }

                public final void onResult(Object info, String message) {
                    this.holder[0] = (Hashtable) info;
                }
            });
            // The reader runs synchronously, so result[0] is set before the stream is closed; it
            // stays null if the reader never reports.
            reader.onStart();
            StreamUtil.closeStream(stream);
        }
        return result[0];
    }
}

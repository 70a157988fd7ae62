/*
 * Loads jar resources on first use through StreamReaderFactory readers and caches them. Localized
 * strings fall back to English. The boot and skin tables are parsed with a key map built from
 * Main. The config table takes its server addresses from the suite properties. fetch turns an HTTP
 * task dispatched through EventDispatcher into a blocking call. Preferences and storages go
 * through DataStorageRoot.
 */
package app.ui;

import com.lorvotro.sr.Main;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Jar resources (strings, boot table, skin, plugin config, images), preferences,
 * storages and blocking HTTP requests. Singleton; broadcasts errors to its listeners.
 */
public final class ResourceManager extends AbstractErrorManager {
    private static ResourceManager instance = null;
    private Hashtable strings;
    private Hashtable boot;
    private Hashtable skin;
    private Hashtable config;
    private Hashtable images = new Hashtable();

    private ResourceManager() {
    }

    /**
     * The instance is created on first call and kept until reset drops it.
     */
    public static final ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    /**
     * Returns null when the resource is missing. Otherwise the reader picked by kind parses the
     * stream, and whatever record it reports is returned.
     */
    private Object read(StreamType kind, String name, Hashtable keys) {
        final Object[] result = new Object[1];
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        Listener reader = StreamReaderFactory.createReader(kind, in);
        if (keys != null) {
            ((GuiConfigParser) reader).values = keys;
        }
        // The one-slot array lets the anonymous listener pass the record out. When the reader
        // reports more than once, the last record wins.
        reader.onSelect(new AbstractListener() {
            public final void onResult(Object record, String streamId) {
                result[0] = record;
            }
        });
        // result[0] is read right after onStart returns, so the reader has to report during that
        // call; a report made later would be lost.
        reader.onStart();
        StreamUtil.closeStream(in);
        return result[0];
    }

    public final Object getLocalized(Object key) {
        if (strings == null) {
            // Only the language part is kept, so "en-US" becomes "en". A null property becomes the
            // path segment "null" and falls back to English.
            String locale = System.getProperty("microedition.locale");
            if (locale != null && locale.length() > 2) {
                locale = locale.substring(0, 2);
            }
            strings = (Hashtable) read(StreamReaderFactory.xmlProperties, "/res/lang/" + locale + "/locale.xml", null);
            if (strings == null) {
                // When the English table is also missing, strings stays null, so the next call
                // tries again and strings.get throws NullPointerException.
                strings = (Hashtable) read(StreamReaderFactory.xmlProperties, "/res/lang/en/locale.xml", null);
            }
        }
        // The table is loaded even when key is null, and the result is then null.
        return key == null ? null : strings.get(key);
    }

    public final Object getLocalizedOr(Object key, String defaultValue) {
        Object value = getLocalized(key);
        // defaultValue is used only when the lookup gives null.
        return value != null ? value : defaultValue;
    }

    public final Hashtable loadBoot() {
        if (boot == null) {
            // Cached until clearCaches. The key map is built from Main only on the call that
            // parses.
            boot = (Hashtable) read(StreamReaderFactory.guiConfig, "/res/boot.xml", KeyMaps.buildKeyMap(Main.getInstance()));
        }
        return boot;
    }

    public final Hashtable loadSkin() {
        if (skin == null) {
            skin = (Hashtable) read(StreamReaderFactory.guiConfig, "/res/default_skin.xml", KeyMaps.buildKeyMap(Main.getInstance()));
        }
        return skin;
    }

    /**
     * Plugin table (name to attributes) of /res/config.xml; the suite's properties
     * give the server addresses when it has them.
     */
    public final Hashtable loadConfig() {
        if (config == null) {
            // A missing config.xml leaves config null, and config.elements() then throws
            // NullPointerException.
            config = (Hashtable) read(StreamReaderFactory.plugin, "/res/config.xml", null);
            String[] servers = {"firsturl", "mc-url-authentication", "streamerIp", "streamerPort"};
            for (Enumeration plugins = config.elements(); plugins.hasMoreElements();) {
                Hashtable attributes = (Hashtable) plugins.nextElement();
                for (int i = 0; i < servers.length; i++) {
                    String value = Main.getInstance().getAppProperty(servers[i]);
                    // A suite property only replaces a key that a plugin already has. A
                    // "streamerPort" property changes just the plugins that list streamerPort, and
                    // no plugin gains a new key.
                    if (value != null && attributes.containsKey(servers[i])) {
                        attributes.put(servers[i], value);
                    }
                }
            }
        }
        // clearCaches leaves config in place, so changes made to a plugin's table last as long as
        // this instance.
        return config;
    }

    public final Hashtable getConfig(String plugin) {
        return (Hashtable) loadConfig().get(plugin);
    }

    public final boolean isEnabled(String plugin) {
        Hashtable attributes = getConfig(plugin);
        // Only the exact state "enable" counts; an unknown plugin or any other state gives false.
        return attributes != null && "enable".equals(attributes.get("state"));
    }

    public final void clearCaches() {
        // Only boot and skin are reloaded on their next use; strings, config and images stay
        // cached.
        boot = null;
        skin = null;
    }

    public final boolean hasImage(String name) {
        // The resource is opened and closed only to test that it exists; only whether the stream
        // was null is used afterwards.
        InputStream in = getClass().getResourceAsStream("/res/" + name);
        StreamUtil.closeStream(in);
        // An image already cached counts as present, even if its resource cannot be opened.
        return images.get(name) != null || in != null;
    }

    public final Image getImage(String name, int width) {
        return getImage(name, width, null);
    }

    public final Image getImage(String name, int width, Refreshable progress) {
        // The cache is keyed by name alone, so the first image loaded for a name is returned
        // whatever width is asked for.
        Image image = (Image) images.get(name);
        if (image == null) {
            image = StreamUtil.createImage(getClass().getResourceAsStream("/res/" + name));
            // A failed load is not cached, so each later call tries again.
            if (image != null) {
                images.put(name, image);
            }
        }
        return image;
    }

    public final Storage getStorage(String name, boolean create) {
        // The name is passed for all three entry arguments, and the entry's storage field is
        // returned.
        return DataStorageRoot.getInstance().getOrCreateEntry(name, name, name, create).storage;
    }

    public final String getPreference(String key) {
        // Returns null for a missing key; a stored value that is not a String throws
        // ClassCastException.
        return (String) DataStorageRoot.getInstance().settings.values.get(key);
    }

    public final void setPreference(String key, String value) {
        StorageSettings settings = DataStorageRoot.getInstance().settings;
        settings.values.put(key, value);
        // Every call rewrites the whole settings record through save.
        settings.save();
    }

    public final String getFormatted(String urlKey, String arg) {
        // The localized text is joined with arg: if urlKey maps to "base/", arg "5" gives
        // "base/5". A missing key gives "null5".
        return (String) getLocalized(urlKey) + arg;
    }

    public final NetworkWrapper fetch(final String url, byte[] body, Refreshable progress) {
        final NetworkWrapper[] response = new NetworkWrapper[1];
        NetworkTask task;
        if (body == null) {
            // Without a body an HttpTask is built; with a body, an HttpPostUpload carrying it.
            // Both ask for a byte result.
            task = new HttpTask(url, 0, HttpUtil.returnBytes, progress);
        } else {
            task = new HttpPostUpload(url, 0, HttpUtil.returnBytes, body, progress);
        }
        // The task carries the four AppConfig settings named here.
        task.jadKeys = AppConfig.getSettings(new String[] {"mwUA", "mwCid", "mwAppVer", "mwScrW"});
        // The lock is taken before dispatch. A callback that runs at once on another thread
        // therefore blocks until wait releases the lock, and its notify cannot arrive before the
        // wait.
        synchronized (response) {
            EventDispatcher.getInstance().dispatch(task, new NetworkCallback() {
                public final void notifyResult(Object result, int code, String contentType, Object second) {
                    synchronized (response) {
                        // Only the first result is kept; any later callback is ignored.
                        if (response[0] == null) {
                            response[0] = new NetworkWrapper(url, result, contentType, code);
                            response.notifyAll();
                        }
                    }
                }
            });
            // The loop waits until a result is stored. An interrupt is logged and the wait goes
            // on, so this method returns only after a callback has run.
            while (response[0] == null) {
                try {
                    response.wait();
                } catch (InterruptedException e) {
                    logError("ResourceManager.fetch ", e);
                }
            }
        }
        return response[0];
    }

    public final void reset() {
        // Only the static reference is dropped. The next getInstance builds a manager with empty
        // caches, while objects that still hold this one keep its caches.
        instance = null;
    }

    public static final Hashtable copyInto(Hashtable target, Hashtable source) {
        // Copies the same way as Bookmarks.mergeTables but returns target, so the call can be
        // chained.
        for (Enumeration keys = source.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            target.put(key, source.get(key));
        }
        return target;
    }
}

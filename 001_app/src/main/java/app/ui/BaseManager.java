package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class BaseManager implements Marker {
    public static Vector listeners = new Vector();

    /**
     * Add error listener specified
     * @param l error listener
     */
    public static final void addListener(UIManager l) {
        if (l != null) {
            listeners.addElement(l);
        }
    }

    /**
     * Notify all registered listeners about error happened */
    public final void notifyError(String message, ErrorInfo e) {
        logError(message, e.throwable);
        for (Enumeration it = listeners.elements(); it.hasMoreElements(); ) {
            UIManager l = (UIManager) it.nextElement();
            l.showError(e);
        }
    }

    /**
     * Log the error if logging is enabled */
    public final void logError(String s, Throwable t) {
        if (Log.isDebugOn()) {
            Log.logError(s, t);
        }
    }
    public Storage context;
    public Hashtable registry = new Hashtable();

    /**
     * Construct a manager for the storage specified
     * @param context the storage this container works with 
     */
    public BaseManager(Storage context) {
        this.context = context;
    }

    /**
     * Add or replace a mapping from given object to specified item
     * in underlying hashtable. 
     */
    public final void register(Object key, Marker item) {
        registry.put(key, item);
    }

    public final Marker lookup(Object key) {
        return (Marker) registry.get(key);
    }

    public final Object[] keys() {
        Object[] keys = new Object[registry.size()];
        int i = 0;
        for (Enumeration keyst = registry.keys(); keyst.hasMoreElements(); i++) {
            keys[i] = keyst.nextElement();
        }
        return keys;
    }

    public abstract Object createValue() throws Exception;
}

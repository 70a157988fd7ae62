/*
 * Keeps images by key in the values table inherited from Settings; addAll copies every entry of
 * another table in, replacing values under equal keys.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache extends Settings {
    public final void putImage(String key, Image image) {
        this.values.put(key, image);
    }

    public final Image getImage(String key) {
        return (Image) this.values.get(key);
    }

    public final void addAll(Hashtable source) {
        Enumeration keys = source.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            this.values.put(key, source.get(key));
        }
    }
}

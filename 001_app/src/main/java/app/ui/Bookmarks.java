/*
 * Static helpers read and change a session table whose entries are TreeNodes under the keys
 * "favoris", "personal", "thematic" and "current". The list readers hand their node to
 * ResultMapper. getCurrentBookmark walks the "current" node itself. addBookmark appends a child
 * node and creates "favoris" the first time. mergeTables copies the entries of one table into
 * another.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the session tables parsed by RtspCodec.parseSettings: "favoris" (bookmarked tracks,
 * one node of artist/title/id_product each), "personal" and "thematic" (channels, id:name pairs),
 * "current" (one node for the track playing: artist, title, id_product, duration).
 */
public final class Bookmarks {
    private Bookmarks() {
    }

    public static final Vector getFavoris(Hashtable headers) {
        // When "favoris" is absent, null is passed to ResultMapper, and the result's bookmarks
        // field is returned.
        return ResultMapper.toTrackList((TreeNode) headers.get("favoris")).bookmarks;
    }

    public static final void addBookmark(Hashtable headers, Track track) {
        TreeNode favoris = (TreeNode) headers.get("favoris");
        if (favoris == null) {
            // The node is created and stored on the first bookmark, so later calls append to that
            // same node.
            headers.put("favoris", favoris = new TreeNode());
        }
        TreeNode node = new TreeNode();
        node.addItem(new NameValuePair("artist", track.artist));
        node.addItem(new NameValuePair("title", track.title));
        // The id is stored as its decimal text, so 42 becomes "42".
        node.addItem(new NameValuePair("id_product", String.valueOf(track.id)));
        favoris.addNode(node);
    }

    public static final Vector getPersonalBookmarks(Hashtable headers) {
        return ResultMapper.toMediaEntries((TreeNode) headers.get("personal"));
    }

    public static final Vector getThematicBookmarks(Hashtable headers) {
        return ResultMapper.toMediaEntries((TreeNode) headers.get("thematic"));
    }

    public static final TrackInfo getCurrentBookmark(Hashtable headers) {
        TreeNode current = (TreeNode) headers.get("current");
        if (current == null) {
            // Null here means there is no "current" entry; when the entry exists but has no pairs,
            // the result is a TrackInfo with unset fields.
            return null;
        }
        TrackInfo info = new TrackInfo();
        for (Enumeration nodes = current.children.elements(); nodes.hasMoreElements();) {
            Object node = nodes.nextElement();
            // Only TreeNode children are read. Inside each one, every child is cast to
            // NameValuePair, and a pair found in a later node overwrites the same field set by an
            // earlier one.
            if (node instanceof TreeNode) {
                for (Enumeration e = ((TreeNode) node).children.elements(); e.hasMoreElements();) {
                    NameValuePair pair = (NameValuePair) e.nextElement();
                    if (pair.name.equals("artist")) {
                        info.artist = pair.value;
                    } else if (pair.name.equals("title")) {
                        info.title = pair.value;
                    } else if (pair.name.equals("id_product")) {
                        // A value that is not numeric throws NumberFormatException, and this
                        // method does not catch it.
                        info.productId = Long.parseLong(pair.value);
                    } else if (pair.name.equals("duration")) {
                        info.duration = Long.parseLong(pair.value);
                    }
                }
            }
        }
        return info;
    }

    public static final void mergeTables(Hashtable source, Hashtable target) {
        for (Enumeration keys = source.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            // A key already in target is overwritten; source itself is not changed.
            target.put(key, source.get(key));
        }
    }
}

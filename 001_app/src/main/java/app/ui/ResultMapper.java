/*
 * Turns a parsed tree into model objects: each child node of the root is one record, and that
 * record's children are NameValuePair fields. The three methods share this shape and differ only
 * in the fields they read and the container they return. A null root yields an empty result.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class ResultMapper {
    /**
     * Makes one Track per child node, in tree order. Unknown field names are ignored and a missing
     * field leaves the Track default. A non-numeric id_product makes parseInt throw, which aborts
     * the whole list.
     */
    public static final BookmarkList toTrackList(TreeNode treeNode) {
        Vector vector = new Vector();
        if (treeNode != null) {
            for (int i = 0; i < treeNode.children.size(); i++) {
                TreeNode treeNode2 = (TreeNode) treeNode.children.elementAt(i);
                Track track = new Track();
                for (int i2 = 0; i2 < treeNode2.children.size(); i2++) {
                    NameValuePair nameValuePair = (NameValuePair) treeNode2.children.elementAt(i2);
                    if (nameValuePair.name.equals("artist")) {
                        track.artist = nameValuePair.value;
                    } else if (nameValuePair.name.equals("title")) {
                        track.title = nameValuePair.value;
                    } else if (nameValuePair.name.equals("id_product")) {
                        track.id = Integer.parseInt(nameValuePair.value);
                    }
                }
                vector.addElement(track);
            }
        }
        return new BookmarkList(vector);
    }

    /**
     * Every pair of every record becomes its own Channel, with the pair name parsed as the numeric
     * id: a pair named 12 with value Jazz yields channel 12 called Jazz. The record nodes
     * themselves add nothing.
     */
    public static final Vector toMediaEntries(TreeNode treeNode) {
        Vector vector = new Vector();
        if (treeNode != null) {
            for (int i = 0; i < treeNode.children.size(); i++) {
                TreeNode treeNode2 = (TreeNode) treeNode.children.elementAt(i);
                for (int i2 = 0; i2 < treeNode2.children.size(); i2++) {
                    NameValuePair nameValuePair = (NameValuePair) treeNode2.children.elementAt(i2);
                    Channel channel = new Channel();
                    channel.channelId = Integer.parseInt(nameValuePair.name);
                    channel.name = nameValuePair.value;
                    vector.addElement(channel);
                }
            }
        }
        return vector;
    }

    /**
     * Keyed by each record node's text. Two records with the same text leave only the later one,
     * and a null text makes Hashtable.put throw. duration and id_product must be decimal integers.
     */
    public static final Hashtable toProductMap(TreeNode treeNode) {
        Hashtable hashtable = new Hashtable();
        if (treeNode != null) {
            for (int i = 0; i < treeNode.children.size(); i++) {
                TreeNode treeNode2 = (TreeNode) treeNode.children.elementAt(i);
                TrackInfo trackInfo = new TrackInfo();
                for (int i2 = 0; i2 < treeNode2.children.size(); i2++) {
                    NameValuePair nameValuePair = (NameValuePair) treeNode2.children.elementAt(i2);
                    if (nameValuePair.name.equals("artist")) {
                        trackInfo.artist = nameValuePair.value;
                    } else if (nameValuePair.name.equals("title")) {
                        trackInfo.title = nameValuePair.value;
                    } else if (nameValuePair.name.equals("id_product")) {
                        trackInfo.productId = Integer.parseInt(nameValuePair.value);
                    } else if (nameValuePair.name.equals("photo")) {
                        trackInfo.urlPhoto = nameValuePair.value;
                    } else if (nameValuePair.name.equals("url")) {
                        trackInfo.urlTrack = nameValuePair.value;
                    } else if (nameValuePair.name.equals("duration")) {
                        trackInfo.duration = Integer.parseInt(nameValuePair.value);
                    }
                }
                hashtable.put(treeNode2.text, trackInfo);
            }
        }
        return hashtable;
    }
}

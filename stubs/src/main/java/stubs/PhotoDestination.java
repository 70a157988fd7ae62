/*
 * Stands in for one upload destination of the PixOTA servers (a photo blog, an album service,
 * the postcard service "PC"): its accounts, and its <target> entry in the destination
 * configuration XML that the photo app's DestinationConfig.parseConfig reads.
 */
package stubs;

import java.util.Hashtable;
import java.util.Vector;

public class PhotoDestination {

  /** authType as the client reads it: 1 no login, 2 login, 3 login with registration at the destination. */
  public static final int AUTO = 1, LOGIN = 2, REGISTER = 3;

  /** lang, title, description, visibilities, public, private, tags, people, add person, places, add place */
  private static final String[][] LABELS = {
    {"en", "Title", "Description", "Who can see", "Public", "Friends only", "Tags", "People", "add person",
      "Places", "add place"},
    {"fr", "Titre", "Description", "Visible par", "Public", "Amis seulement", "Mots-cl\u00e9s", "Personnes",
      "ajouter une personne", "Lieux", "ajouter un lieu"}};

  final String id;
  final String name;
  final String description;
  final int authType;
  final String price;
  /** Countries whose destination slots list it. */
  final String[] countries;
  private final Hashtable passwords = new Hashtable();
  private final Vector denied = new Vector();

  PhotoDestination(String id, String name, String description, int authType, String price, String[] countries) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.authType = authType;
    this.price = price;
    this.countries = countries;
  }

  synchronized void addAccount(String user, String password) {
    passwords.put(user, password);
    denied.removeElement(user);
  }

  synchronized void deny(String user) {
    denied.addElement(user);
  }

  /** The "Auth:" code: 1 ok, -2 no such user, -1 wrong password, 0 account denied. */
  synchronized int check(String user, String password) {
    if (authType == AUTO) {
      return 1;
    }
    if (user == null || !passwords.containsKey(user)) {
      return -2;
    }
    if (!passwords.get(user).equals(password)) {
      return -1;
    }
    return denied.contains(user) ? 0 : 1;
  }

  boolean servesCountry(String country) {
    for (int i = 0; i < countries.length; i++) {
      if (countries[i].equals(country)) {
        return true;
      }
    }
    return false;
  }

  void toXml(StringBuffer b, String path, int lang) {
    String[] l = LABELS[lang];
    b.append("<target id=\"").append(id).append("\" name=\"").append(PhotoServer.escape(name))
        .append("\" desc=\"").append(PhotoServer.escape(description)).append("\" urlPattern=\"").append(path)
        .append("\" authType=\"").append(authType).append('"');
    if (price != null) {
      b.append(" price=\"").append(price).append('"');
    }
    b.append("><title label=\"").append(l[1]).append("\"/><description label=\"").append(l[2])
        .append("\"/><visibilities label=\"").append(l[3]).append("\"><visibility id=\"public\" label=\"")
        .append(l[4]).append("\"/><visibility id=\"private\" label=\"").append(l[5])
        .append("\"/></visibilities><tags label=\"").append(l[6]).append("\"><tag id=\"people\" label=\"")
        .append(l[7]).append("\" actionLabel=\"").append(l[8]).append("\"/><tag id=\"places\" label=\"")
        .append(l[9]).append("\" actionLabel=\"").append(l[10]).append("\"/></tags></target>");
  }

  static String[] languages() {
    String[] s = new String[LABELS.length];
    for (int i = 0; i < s.length; i++) {
      s[i] = LABELS[i][0];
    }
    return s;
  }
}

/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which MicroEmulator lacks: the members the
 * photo app (003_part) calls, over a plain in-memory phonebook kept for the run.
 */
package javax.microedition.pim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PIM {

  public static final int CONTACT_LIST = 1;
  public static final int READ_WRITE = 3;

  private static final PIM instance = new PIM();
  private final List<Entry> contacts = new ArrayList<Entry>();

  public static PIM getInstance() {
    return instance;
  }

  public PIMList openPIMList(int listType, int mode) throws PIMException {
    if (listType != CONTACT_LIST) {
      throw new PIMException("only the contact list is kept");
    }
    return new Phonebook();
  }

  private class Phonebook implements ContactList {

    public Enumeration items() {
      synchronized (contacts) {
        return Collections.enumeration(new ArrayList<Entry>(contacts));
      }
    }

    public Contact createContact() {
      return new Entry();
    }

    public void close() {
    }
  }

  private class Entry implements Contact {

    private final Map<Integer, List<Object>> fields = new HashMap<Integer, List<Object>>();

    private List<Object> values(int field) {
      List<Object> list = fields.get(field);
      if (list == null) {
        list = new ArrayList<Object>();
        fields.put(field, list);
      }
      return list;
    }

    public int countValues(int field) {
      return values(field).size();
    }

    public String getString(int field, int index) {
      return (String) values(field).get(index);
    }

    public String[] getStringArray(int field, int index) {
      return ((String[]) values(field).get(index)).clone();
    }

    public void addString(int field, int attributes, String value) {
      values(field).add(value);
    }

    public void addStringArray(int field, int attributes, String[] value) {
      values(field).add(value.clone());
    }

    public void commit() {
      synchronized (contacts) {
        if (!contacts.contains(this)) {
          contacts.add(this);
        }
      }
    }
  }
}

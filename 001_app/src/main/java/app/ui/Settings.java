/*
 * Wraps a Hashtable of string settings with typed getters that return the caller's default when
 * the key is missing.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Settings {
   public Hashtable values = new Hashtable();

   public final boolean contains(String key) {
      return this.values.containsKey(key);
   }

   public final void clear() {
      this.values.clear();
   }

   /**
    * A "0x" prefix switches parsing to base 16, so "0x1F" gives 31; an unparsable value is logged
    * and the default is returned.
    */
   public final synchronized int getInt(String key, int value) {
      String v = (String)this.values.get(key);
      int defaut = 10;
      if (v != null && v.startsWith("0x")) {
         v = v.substring(2);
         defaut = 16;
      }

      int value2 = value;

      try {
         value2 = v == null ? value : Integer.parseInt(v, defaut);
      } catch (NumberFormatException e) {
         Log.logLine("parseINt");
         e.printStackTrace();
      }

      return value2;
   }

   /**
    * A missing or empty value returns the given array; otherwise each piece from MediaUtil.split
    * on commas is parsed as a decimal int, and a bad piece throws NumberFormatException.
    */
   public final synchronized int[] getIntArray(String key, int[] values) {
      String value = (String)this.values.get(key);
      int[] oldvalue;
      if (value != null && !value.equals("")) {
         Vector vector;
         int[] tempValue = new int[(vector = MediaUtil.split(value, ',', false, 2)).size()];
         Enumeration enumeration = vector.elements();

         int i2;
         for(i2 = 0; enumeration.hasMoreElements(); ++i2) {
            tempValue[i2] = Integer.parseInt((String)enumeration.nextElement());
         }

         oldvalue = tempValue;
      } else {
         oldvalue = values;
      }

      return oldvalue;
   }

   public final String getString(String key, String value) {
      String v;
      return (v = (String)this.values.get(key)) == null ? value : v;
   }

   public void put(String key, String value) {
      this.values.put(key, value);
   }

   /**
    * True only when the stored value equals "true" exactly; a missing key gives false.
    */
   public final boolean getBoolean(String key) {
      Object v = null;
      return (v = this.values.get(key)) == null ? false : v.equals("true");
   }
}

/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which MicroEmulator lacks: the members the
 * photo app (003_part) calls, over a plain in-memory phonebook.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {

  int ADDR = 100;
  int FORMATTED_NAME = 105;
  int NOTE = 108;

  int ADDR_EXTRA = 1;
  int ADDR_STREET = 2;
  int ADDR_LOCALITY = 3;
  int ADDR_POSTALCODE = 5;
  int ADDR_COUNTRY = 6;
}

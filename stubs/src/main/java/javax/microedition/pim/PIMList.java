/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which MicroEmulator lacks: the members the
 * photo app (003_part) calls, over a plain in-memory phonebook.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

  Enumeration items() throws PIMException;

  void close() throws PIMException;
}

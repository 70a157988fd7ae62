/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which MicroEmulator lacks: the members the
 * photo app (003_part) calls, over a plain in-memory phonebook.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

  public PIMException(String message) {
    super(message);
  }
}

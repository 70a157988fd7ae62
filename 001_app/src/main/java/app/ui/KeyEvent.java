/*
 * Event carrying a key code and a byte type; PlaylistPanel acts only on type 1, and toString adds
 * both to the base event's text.
 */
package app.ui;

public final class KeyEvent extends Event
{
  public int keyCode;
  public byte type;

  public KeyEvent(int keyCode, byte type)
  {
    this.keyCode = keyCode;
    this.type = type;
  }

  public final String toString()
  {
    return new StringBuffer().append("KeyEvent ").append(this.keyCode).append(" (").append(this.type).append(") ").append(super.toString()).toString();
  }
}

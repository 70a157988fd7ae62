/*
 * Input event carrying a key code and a modifier byte; toString puts both before the base event's
 * text.
 */
package app.de;

public final class KeyPress extends InputEvent {
  public int keyCode;
  public byte modifiers;

  public KeyPress(int keyCode, byte modifiers) {
    this.keyCode = keyCode;
    this.modifiers = modifiers;
  }

  public String toString() {
     return new StringBuffer().append("KeyEvent ").append(keyCode).append(" (").append(modifiers).append(") ").append(super.toString()).toString();
  }
}

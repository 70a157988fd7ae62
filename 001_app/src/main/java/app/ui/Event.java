/*
 * Marks an event as consumed through a flag that consume() sets.
 */
package app.ui;

public abstract class Event {
  public boolean consumed = false;
  
  public final void consume() {
    this.consumed = true;
  }
}

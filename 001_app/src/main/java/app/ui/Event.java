package app.ui;

public abstract class Event {
  public boolean cancelled = false;
  
  public final void cancel() {
    this.cancelled = true;
  }
}

/*
 * Declares a resource that can be started and stopped and exposes a key and a value.
 */
package app.ui;

public abstract interface Resource
{
  public abstract void start();

  public abstract void stop();

  public abstract Object getValue();

  public abstract Object getKey();
}

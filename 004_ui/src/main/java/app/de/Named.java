/*
 * Contract for objects that report their name as a string.
 */
package app.de;

public abstract interface Named {
  public abstract String getName();
}

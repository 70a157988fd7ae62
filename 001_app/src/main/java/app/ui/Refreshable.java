/*
 * Progress callback: update gets a value out of a total for a source, and refresh takes no
 * arguments.
 */
package app.ui;

public interface Refreshable {
   void update(Object source, int value, int total);

   void refresh();
}

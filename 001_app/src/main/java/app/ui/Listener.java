/*
 * Two callbacks: onStart takes no arguments, and onSelect receives an ErrorHandler.
 */
package app.ui;

public interface Listener {
    void onStart();

    void onSelect(ErrorHandler errorHandler);
}

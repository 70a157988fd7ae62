package app.ui;

/**
 * Marker interface for UI elements.
 */
public interface Tag {

}

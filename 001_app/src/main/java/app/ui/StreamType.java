/*
 * Marker type with no members for the reader kinds that ResourceManager passes to
 * StreamReaderFactory.createReader.
 */
package app.ui;

public interface StreamType {
}

/*
 * Exposes a size and single-byte reads of some underlying data.
 */
package app.ui;

public interface ValueSource {
    int getSize();

    byte readByte();
}

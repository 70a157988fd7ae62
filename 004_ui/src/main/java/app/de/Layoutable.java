/*
 * Declares the width and alignment getters that layout code reads.
 */
package app.de;

public interface Layoutable {
    int getWidth();

    byte getAlignment();
}

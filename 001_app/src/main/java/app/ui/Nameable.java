/*
 * Declares a single getName accessor; Bootloader registers the radio through this type.
 */
package app.ui;

public interface Nameable {
   String getName();
}

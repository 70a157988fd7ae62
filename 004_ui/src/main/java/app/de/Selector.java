/*
 * Empty marker interface; ItemList keeps an instance in its selector field.
 */
package app.de;

public interface Selector {
}

/*
 * Base for Storage classes; it only keeps the locator string passed in when it is built.
 */
package app.ui;

public abstract class ResourceLocator implements Storage {
    public Object locator;

    public ResourceLocator(String locator) {
        this.locator = locator;
    }
}

/*
 * A named marker object whose only state is its name.
 */
package app.ui;

public final class ReturnType {
    public final String name;

    public ReturnType(String name) {
        this.name = name;
    }
}

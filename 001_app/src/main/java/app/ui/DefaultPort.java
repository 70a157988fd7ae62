/*
 * Tag whose port is fixed at 4096.
 */
package app.ui;

public final class DefaultPort implements Tag {
    public final int getPort() {
        return 4096;
    }
}

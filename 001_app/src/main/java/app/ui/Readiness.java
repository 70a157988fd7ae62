/*
 * A single check of whether something is ready.
 */
package app.ui;

public interface Readiness {
    boolean isReady();
}

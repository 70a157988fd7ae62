/*
 * Implements Fetchable with empty execute, cancel and result methods; getType2 returns zero.
 */
package app.de;

public final class NullProgressListener implements Fetchable {
    public final void execute() throws Exception {
    }

    public final void cancel() {
    }

    public final void notifyResultWithoutType(Object result, int errorType, Object param) {
    }

    public final int getType2() {
        return 0;
    }
}

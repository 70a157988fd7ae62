/*
 * Background thread, started by its constructor, that ticks every 100 ms and passes a counter
 * cycling 1 to 99 and then 0 to its CatalogLoader. It calls callback.refresh() once when timeoutMs
 * worth of ticks pass without cancel().
 */
package app.de;

public final class TimeoutWatcher extends Thread {
    public CatalogLoader progressBar;
    public boolean stopped = false;
    private int timeoutMs = 30000;
    private Refreshable callback;

    public TimeoutWatcher(Refreshable r) {
        String time;

        // A time-out config value, in milliseconds, overrides the 30000 default; a non-numeric
        // value throws NumberFormatException.
        if ((time = Config.getProperty("time-out")) != null)
            timeoutMs = Integer.parseInt(time);

        callback = r;
        progressBar = new CatalogLoader(1);
        start();
    }

    public final synchronized void cancel() {
        stopped = true;
    }

    public final void run() {
        int timeout = 0;

        int i = 0;

        while (!stopped && timeout < timeoutMs) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            if (++i >= 100)
                i = 0;

            progressBar.onAction(this, 100, i);
            timeout += 100;
        }

        if (timeout >= timeoutMs && !stopped && callback != null)
            callback.refresh();
    }
}

/*
 * Runs queued Task objects one at a time on a single background thread that starts in the
 * constructor. enqueue appends to a Vector and notifies the thread, and dequeue blocks while the
 * queue is empty, then takes the oldest task. A failing task is reported to the error listeners,
 * and a failing NetworkTask also gets a result with code -2. stop clears the running flag and, if
 * the queue is empty, enqueues an empty task so that the waiting thread wakes and sees the flag.
 */
package app.ui;

import java.util.Vector;

public final class Worker extends AbstractErrorManager {

    public Vector queue;
    public Thread thread;
    /**
     * Read by the worker loop through isRunning before each dequeue, so tasks still queued after
     * stop are not run.
     */
    private boolean running = true;

    public Worker() {
        super();
        queue = new Vector();
        thread = new Thread(
                new Runnable() {

                    public final void run() {
                        while (isRunning(Worker.this) && Thread.currentThread().isAlive()) {
                            Task init;

							if ((init = dequeue()) != null) {
                                try {
                                    // Any Throwable is caught here so that one failing task does
                                    // not end the worker thread.
                                    init.execute();
                                } catch (Throwable e) {
                                    reportError(
                                            Worker.this,
                                            "Worker.run() ",
                                            new ErrorInfo(this, e,
                                                    formatError(Worker.this, e, null)));
                                    e.printStackTrace();
                                    // Lets the caller of a NetworkTask learn of the failure
                                    // through result code -2 and empty text.
                                    if (init instanceof NetworkTask) {
                                        ((NetworkTask) init).notifyResult(null, -2, "", null);
                                    }
                                }
                            }
                        }
                    }
                });
        thread.start();
    }

    public final void enqueue(Task s) {
        synchronized (queue) {
            queue.addElement(s);
            queue.notify();
        }
    }

    public final Task dequeue() {
        Task io = null;
        synchronized (queue) {
            // Waits in a loop so that a wakeup with an empty queue waits again; an interruption is
            // logged and the loop continues.
            while (Thread.currentThread().isAlive() && queue.isEmpty()) {
                try {
                    queue.wait();
                } catch (InterruptedException e) {
                    logError("Worker Thread ", e);
                }
            }
            // Removes from the head, so tasks run in the order they were queued.
            if (!queue.isEmpty()) {
                io = (Task) queue.elementAt(0);
                queue.removeElementAt(0);
            }
        }
        return io;
    }

    public final void stop() {
        Log.logLine("Worker thread interrupted.");
        running = false;
        // An empty task is added only when the queue is empty, because a non-empty queue already
        // keeps the thread from blocking.
        if (queue.isEmpty()) {
            // wakes the waiting thread so it can see the stop flag
            enqueue(
                    new Task() {

                        public final void execute() throws Exception {
                        }
                    });
        }
    }

    /**
     * Static helpers that the anonymous Runnable calls with the enclosing Worker.
     */
    public static final boolean isRunning(Worker w) {
        return w.running;
    }

    public static final String formatError(Worker w, Throwable t, Object s) {
        return w.getErrorMessage(t, s);
    }

    public static final void reportError(Worker w, String text, ErrorInfo e) {
        w.notifyListeners(text, e);
    }
}

/*
 * Lazily created singleton that wraps one Worker. dispatch attaches a callback to a network task
 * and queues it, and addListener forwards to the worker. destroy stops the worker and drops the
 * singleton, so the next getInstance starts a fresh worker.
 */
package app.ui;

public final class EventDispatcher {
    private static EventDispatcher instance = null;
    private Worker dispatcher = null;
    
    public static final EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public final void addListener(UIManager manager) {
        dispatcher.addListener(manager);
    }
    
    private EventDispatcher() {
        dispatcher = new Worker();
    }

    //Dispatch network task
    public final Object dispatch(NetworkTask task, NetworkCallback listener) {
        // The callback is set before queuing so it is already in place when the worker runs the
        // task.
        task.callback = listener;
        dispatcher.enqueue(task);
        return task;
    }

    public final void destroy() {
		dispatcher.stop();
        dispatcher = null;
        instance = null;
		
    }
}

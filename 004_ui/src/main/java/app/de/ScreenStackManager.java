/*
 * Lazily created singleton wrapping one TaskQueue. It registers UiManager listeners, queues
 * network tasks with their callback attached, and forwards cancel and uncancel requests by id.
 * reset cancels and stops the queue and drops the singleton, so the next getInstance builds a
 * fresh queue.
 */
package app.de;

public final class ScreenStackManager  {
    private static ScreenStackManager instance = null;

    public final void push(UiManager element) {
        stack.addListener(element);
    }

    public static final ScreenStackManager getInstance() {
        if (instance == null) {
            instance = new ScreenStackManager();
        }
        return instance;
    }

    private TaskQueue stack = null;

    public final Object enqueue(NetworkTask element, LocalizerCallback receiver) {
        element.callback = receiver;
        stack.enqueue(element);
        return element;
    }

    public final void reset() {
        stack.cancelAll();
        stack.stop();
        stack = null;
        instance = null;
    }

    public final void drain() {
        stack.cancelCurrent();
    }

    public final void pop(int depth) {
        stack.cancelId(depth);
    }

    public final void popTo(int depth) {
        stack.uncancelId(depth);
    }

    private ScreenStackManager() {
        super();
        stack = new TaskQueue();
    }

}

/*
 * Error manager that picks a user-facing message for a throwable, taken from the throwable itself
 * or from localized resources.
 */
package app.ui;

public abstract class ErrorHandler2 extends AbstractErrorManager implements Nameable {
    public final ResourceManager resources;

    public abstract String getName();

    public ErrorHandler2(EventDispatcher eventDispatcher, ResourceManager resourceManager, Storage context) {
        ApplicationRegistry.getInstance();
        this.resources = resourceManager;
    }

    /**
     * A non-null obj means the throwable's own message is used; otherwise out-of-memory errors and
     * all other errors get separate localized keys. A null result from any of these routes falls
     * back to the fixed English text.
     */
    public final String getErrorMessage(Throwable th, Object obj) {
        String str = null;
        if (obj != null) {
            str = th.getMessage();
        } else if (th instanceof OutOfMemoryError) {
            str = (String) this.resources.getLocalized((Object) "error_out_of_memory");
        } else {
            str = (String) this.resources.getLocalized((Object) "error_global");
        }
        if (str == null) {
            return "Sorry, an error occured";
        }
        return str;
    }
}

/*
 * Bundles an error's source, throwable and explanation with a dialog type and an error key derived
 * from a numeric code. The shorter constructors default the type to "MessageDialog", and the first
 * one also defaults the code to -100, which maps to the key "Default".
 */
package app.ui;

public final class ErrorInfo
{
    private final Object source;
    public final Throwable throwable;
    public final String explanation;
    public String alertType;
    public String errorKey;

    public ErrorInfo( Object source, Throwable throwable, String explanation )
    {
        this( source, throwable, explanation, "MessageDialog", -100 );
    }

    public ErrorInfo( Object source, Throwable throwable, String explanation, int errorCode )
    {
        this(source, throwable, explanation, "MessageDialog", errorCode);
    }

    public ErrorInfo( Object source, Throwable throwable, String explanation, String type, int errorCode )
    {
        this.source = source;
        this.throwable = throwable;
        this.explanation = explanation;
        this.alertType = type;
        // errorKeyFor also assigns errorKey itself, so the field is written twice with the same
        // value.
        this.errorKey = errorKeyFor(errorCode);
    }

    private String errorKeyFor(int i)
    {
        // Checks run in this order: -2 gives "error_no_network"; any positive code outside
        // 199..299, e.g. 404 or 500, gives "error_no_server"; -3, -5, -1 and -100 get their own
        // keys; everything else, including 0, 199 and 200, falls through to "error_global".
        if(i == -2)
            errorKey = "error_no_network";
        else
        if(i > 0 && (i < 199 || i > 299))
            errorKey = "error_no_server";
        else
        if(i == -3)
            errorKey = "error_media";
        else
        if(i == -5)
            errorKey = "error_no_catalog";
        else
        if(i == -1)
            errorKey = "error_access_not_allowed";
        else
        if(i == -100)
            errorKey = "Default";
        else
            errorKey = "error_global";

        return errorKey;
    }

    public final String toString()
    {
        // source and throwable must be non-null here, since their toString is called directly;
        // errorKey is not part of the text.
        StringBuffer stringbuffer = new StringBuffer("Source=[");
        stringbuffer.append(source.toString());
        stringbuffer.append("] throwable=");
        stringbuffer.append(throwable.toString());
        stringbuffer.append(" Explanation=");
        stringbuffer.append(explanation);
        stringbuffer.append(" alertType=");
        stringbuffer.append(alertType);
        return stringbuffer.toString();
    }
}

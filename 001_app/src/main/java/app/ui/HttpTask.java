/*
 * Concrete network task whose transfer step hands the open connection and the jadKeys table to
 * HttpUtil.applyHeaders; fetch calls it right after opening and before reading the response code.
 */
package app.ui;

import java.io.IOException;

public final class HttpTask extends NetworkTask 
{
    public HttpTask( String url, int priority, ReturnType type, Refreshable listener )
    {
        super(url, priority, type, listener);
    }

    public final void transfer() throws IOException
    {
    	HttpUtil.applyHeaders( connection, jadKeys );
    }
}

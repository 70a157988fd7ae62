/*
 * Receives a Container when the callback fires.
 */
package app.de;

public interface Callback
{

    void onCallback(Container container);
}

/*
 * A parser listener that also receives a string result together with its source object.
 */
package app.de;

public interface ResultListener extends ParserListener
{

    void onResult(Object source, String value);
}

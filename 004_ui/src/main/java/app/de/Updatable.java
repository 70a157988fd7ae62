/*
 * Something that can be told to update and can be given a ResultListener for its results.
 */
package app.de;

public interface Updatable
{

    void update();

    void setListener(ResultListener listener);
}

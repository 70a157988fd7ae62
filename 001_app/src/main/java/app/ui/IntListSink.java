/*
 * Holds an int array that can be read back and replaced.
 */
package app.ui;

public interface IntListSink {
    int[] getValues();

    void setValues(int[] values);
}

/*
 * Holds a dialog's text, title and type; getDialogName maps type 1 and type 0 to dialog names and
 * any other type to "Default".
 */
package app.de;

public class DialogInfo
{

    public String text;
    public String title = null;
    public int    type;

    public final String getDialogName()
    {
        return this.type == 1 ? "ConfirmDialog"
               : (this.type == 0 ? "ConfirmOkDialog" : "Default");
    }
}

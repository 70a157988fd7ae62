/*
 * Form item that takes up a fixed width and height but paints nothing, and throws
 * IllegalStateException if given a command or label.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class Spacer extends FormItem
{
    //====================
    // PUBLIC METHODS
    //====================
    public Spacer(int wd, int ht)
    {
        width=wd;
        height=ht;
    }

    public void addCommand(Command cmmd)
    {
        throw new IllegalStateException("Spacer cannot have a command.");
    }

    public void setLabel(String label)
    {
        throw new IllegalStateException("Spacer cannot have a label.");
    }

    public void paint(int x, int y, int w, int h, Graphics g)
    {
        // nothing: its just empty space!
    }
    /**
     * The size is fixed at construction, so size changes are ignored.
     */
    public void sizeChanged(int w, int h) {}

    public String getTypeName()
    {
        return "spacer"; // HACK-ish
    }
}

/*
 * Extends the base actor's stream loading with one extra short, read right after the base fields
 * and returned by getExtra.
 */
import java.io.DataInputStream;

public class ExtendedRecord extends BaseActor
{
    private int extra;

    public int count;

    public void load(DataInputStream stream)
    {
        super.load(stream);
        try
        {
            extra = stream.readShort();
        }
        catch (Exception e)
        {
        }
    }

    public int getExtra()
    {
        return extra;
    }
}

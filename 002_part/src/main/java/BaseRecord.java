/*
 * Reads an actor's placement and then one more byte, kept as a figure index.
 */
import java.io.DataInputStream;

public class BaseRecord extends BaseActor
{
    private int figure;

    public void load(DataInputStream stream)
    {
        super.load(stream);
        try
        {
            figure = stream.readByte();
        }
        catch (Exception e) { }
    }

    public int figureIndex()
    {
        return figure;
    }
}

/*
 * Holds the score tables in memory and mirrors them to the Rankings record. The constructor reads
 * them once, and each accepted getRank writes every table back.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

// The best 8 scores of each table, kept in the record store "Rankings"
public class Rankings
{
    private static final int TABLES = 1;
    private static final int SIZE = 8;

    /**
     * Each table is sorted from high to low and holds at most SIZE scores.
     */
    private int[][] scores = new int[TABLES][];

    public Rankings()
    {
        DataInputStream stream = RecordStorage.openRecord("Rankings");
        for (int t = 0; t < TABLES; t++)
        {
            try
            {
                // Per table, the record stores a count byte and then that many ints. A missing or
                // short record leaves the table empty.
                scores[t] = new int[stream.readByte()];
                for (int i = 0; i < scores[t].length; i++)
                {
                    scores[t][i] = stream.readInt();
                }
            }
            catch (Exception e)
            {
                scores[t] = new int[0];
            }
        }
        RecordStorage.closeStreams();
    }

    // enters scores[0] in the table; returns its place, 1 = best, more than 8 = not kept
    public int getRank(int table, int[] score, String name)
    {
        int[] old = scores[table];
        int rank = 0;
        // Uses >=, so a tie goes below the scores already kept. With {900, 500}, a new 500 lands
        // at index 2 and is reported as place 3.
        while (rank < old.length && old[rank] >= score[0])
        {
            rank++;
        }
        if (rank >= SIZE)
        {
            return SIZE + 1;
        }
        // The table grows until it holds 8 scores. After that, inserting drops the lowest one off
        // the end.
        int[] now = new int[Math.min(old.length + 1, SIZE)];
        System.arraycopy(old, 0, now, 0, rank);
        now[rank] = score[0];
        System.arraycopy(old, rank, now, rank + 1, now.length - rank - 1);
        scores[table] = now;
        try
        {
            // The whole record is rewritten in the layout the constructor reads. A write failure
            // leaves only the in-memory table updated.
            DataOutputStream stream = RecordStorage.beginSave("Rankings");
            for (int t = 0; t < TABLES; t++)
            {
                stream.writeByte(scores[t].length);
                for (int i = 0; i < scores[t].length; i++)
                {
                    stream.writeInt(scores[t][i]);
                }
            }
            RecordStorage.closeStreams();
        }
        catch (Exception e) { }
        return rank + 1;
    }

    public int[] getScores(int table)
    {
        return scores[table];
    }
}

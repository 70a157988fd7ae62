/*
 * Holds at most one MMAPI player at a time, closing the previous one before each new sound.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Plays /snow/<id>.mid through MMAPI, one sound at a time
public class SoundPlayerImpl implements SoundPlayer
{
    Player player;

    public void play(int id, int loops)
    {
        // Closing first means a new sound always cuts off the one playing.
        stop();
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream("/snow/" + id + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            player.start();
        }
        catch (Exception e)
        {
            // On failure the player is cleared, so stop stays a no-op and the game plays on
            // silently.
            player = null;
        }
    }

    public void stop()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }
}

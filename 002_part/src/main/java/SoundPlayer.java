public interface SoundPlayer
{
    // loops: times to play, -1 = until stopped
    void play(int id, int loops);

    void stop();
}

/*
 * Declares what the game needs from its canvas: pausing, visibility, soft-key commands and key
 * queries.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public interface GameCanvasHost
{
    void setGame(GameMIDlet g);

    void setPaused(boolean b);

    void addSoftKey(Command c, Image image);

    void removeSoftKey(Command c);

    void setVisible(boolean b);

    int getGameAction(int keyCode);

    int getKeyStates();
}

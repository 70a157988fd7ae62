/*
 * Callbacks for the game: set up by init, then driven with elapsed milliseconds, painting, keys,
 * commands and pause.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface GameLogic
{
    void init();

    void update(int deltaMs);

    void paint(Graphics g);

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void command(Command c);

    void commandType(int type);

    void pause();
}

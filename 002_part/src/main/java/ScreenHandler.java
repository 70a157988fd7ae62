/*
 * Declares what a screen must provide: a per-frame tick, reset, drawing with a transparency flag,
 * geometry setters and command handling.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface ScreenHandler {
    public void tick();
    public void reset();
    public void setPosition(int x, int y);
    public void render(Graphics g, boolean transp);
    public void setSize(int w, int h);
    public void setOffset(int x, int y);
    public void setBounds(int x, int y);
    public void handleCommand(Command c);
}

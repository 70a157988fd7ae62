/*
 * Hosts the game as a MIDlet. The first startApp loads saved settings and challenge progress from
 * the record store, builds the canvas host, sound player and logic through Factory, shows the
 * canvas and starts a thread that runs run(). That thread updates the logic about every 50 ms and
 * repaints, unless the paused flag set by pauseApp and cleared by resumeApp or startApp stops it.
 * Updates, painting, commands and key events all take this object's monitor, so the logic never
 * handles two of them at once. saveSettings writes the same record layout that startApp reads.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// "Extreme Air Snowboarding 3D": the canvas host, the game logic and its frame loop
public class GameMIDlet extends MIDlet implements Runnable
{
    /**
     * Screen state shared as statics. The tests see 176 wide in portrait, and 220 by 176 in
     * landscape.
     */
    public static int screenWidth, screenHeight;
    public static boolean portrait = true;
    public static boolean smallScreen;
    public static boolean altControls;

    /**
     * Set only by the first startApp, so getInstance returns null before that call.
     */
    private static GameMIDlet instance;

    public SoundPlayer audio;
    Rankings rankings;
    byte[] openLevels;
    GameLogic logic;
    private GameCanvasHost host;
    private boolean running;
    private boolean paused;

    public static GameMIDlet getInstance()
    {
        return instance;
    }

    public GameCanvasHost getKeyInput()
    {
        return host;
    }

    protected void startApp()
    {
        // The host also marks that setup has run: a later startApp after a pause skips all setup
        // and only clears paused.
        if (host == null)
        {
            instance = this;
            // The Settings record holds one byte, kept as flag 9 and passed to setVisible,
            // followed by the altControls boolean. A missing or short record falls back to 0 and
            // false.
            DataInputStream settings = RecordStorage.openRecord("Settings");
            try
            {
                RecordStorage.setFlag(9, settings.readByte());
                altControls = settings.readBoolean();
            }
            catch (Exception e)
            {
                RecordStorage.setFlag(9, 0);
                altControls = false;
            }
            RecordStorage.closeStreams();
            host = Factory.createHost();
            host.setGame(this);
            host.setVisible(RecordStorage.getFlag(9) == 1);

            // status of challenge levels 8..17: 2 = not done yet, 0 = done
            openLevels = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
            // A missing record leaves the default 2s, so every challenge counts as not done.
            DataInputStream levels = RecordStorage.openRecord("OpenLevels");
            try
            {
                levels.readFully(openLevels);
            }
            catch (Exception e) { }
            RecordStorage.closeStreams();
            // Each status is copied to storage values 14 to 23, one per challenge, in order.
            for (int i = 0; i < openLevels.length; i++)
            {
                RecordStorage.setValue(14 + i, openLevels[i]);
            }
            rankings = new Rankings();
            LevelManager.init(openLevels, rankings);

            audio = Factory.createSound();
            logic = Factory.createLogic();
            logic.init();
            Display.getDisplay(this).setCurrent((Canvas) host);
            // running must be true before the thread starts, or run() would return at once.
            running = true;
            new Thread(this).start();
        }
        paused = false;
    }

    protected void pauseApp()
    {
        paused = true;
        synchronized (this)
        {
            logic.pause();
        }
    }

    public void resumeApp()
    {
        paused = false;
    }

    protected void destroyApp(boolean unconditional)
    {
        // The loop sees this only after its current sleep, so one more pass may run.
        running = false;
        audio.stop();
    }

    public void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    public void saveSettings()
    {
        try
        {
            DataOutputStream stream = RecordStorage.beginSave("Settings");
            // Same order as startApp reads it: the flag byte first, then the boolean. Any failure
            // is ignored and the old record stands.
            stream.writeByte(RecordStorage.getFlag(9));
            stream.writeBoolean(altControls);
            RecordStorage.closeStreams();
        }
        catch (Exception e) { }
    }

    public void run()
    {
        long last = System.currentTimeMillis();
        while (running)
        {
            long now = System.currentTimeMillis();
            // The step is capped at 100 ms, so a long stall does not move the logic in one big
            // jump: a 350 ms gap yields a delta of 100.
            int delta = (int) Math.min(now - last, 100);
            last = now;
            if (!paused)
            {
                // Uses the same monitor as the synchronized handlers, so an update never
                // interleaves with key, command or paint handling.
                synchronized (this)
                {
                    logic.update(delta);
                }
                ((Canvas) host).repaint();
                ((Canvas) host).serviceRepaints();
            }
            try
            {
                // Sleeps for what remains of a 50 ms frame, but at least 5 ms. A frame whose work
                // took 12 ms sleeps 38 ms; one that took 60 ms sleeps 5.
                Thread.sleep(Math.max(5, 50 - (System.currentTimeMillis() - now)));
            }
            catch (InterruptedException e) { }
        }
    }

    public synchronized void paintScreen(Graphics g)
    {
        logic.paint(g);
    }

    public synchronized void onCommand(Command c)
    {
        logic.command(c);
    }

    public synchronized void onCommandType(int type)
    {
        logic.commandType(type);
    }

    public synchronized void onKeyPressed(int keyCode)
    {
        logic.keyPressed(keyCode);
    }

    /**
     * Repeats are dropped, so the logic hears only presses and releases.
     */
    public void onKeyRepeated(int keyCode)
    {
    }

    public synchronized void onKeyReleased(int keyCode)
    {
        logic.keyReleased(keyCode);
    }
}

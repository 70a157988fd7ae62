/*
 * An on-screen log form holding at most 50 lines, newest first, created lazily as one shared
 * instance. append2 and println serialize on a static lock. show records the current screen and
 * switches to the form, and Back returns to that screen. The other commands clear the lines,
 * replace the application's task worker, print memory and thread counts, or request garbage
 * collection.
 */
package app.de;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ConsoleForm extends Form implements CommandListener
{

    /**
     * A small, plain, monospace font, chosen through the MIDP face, style and size constants.
     */
    private static Font      font         = Font.getFont(32, 0, 8);
    private Command         clearCommand;
    private Command         backCommand;
    private Command         resetCommand;
    private Command         memoryCommand;
    private Command         gcCommand;
    private Displayable     previous;
    private Display         display;
    private static ConsoleForm instance;
    /**
     * Number of items currently in the form, kept in step by append2 and Clear; it drives the
     * 50-line limit.
     */
    private static int      lineCount    = 0;
    private static Object   lock         = new Object();

    public ConsoleForm()
    {
        super("Console");
        // In MIDP, type 8 is ITEM and type 2 is BACK; the last argument orders commands of the
        // same type.
        this.clearCommand = new Command("Clear", 8, 0);
        this.addCommand(clearCommand);
        this.backCommand = new Command("Back", 2, 1);
        this.addCommand(backCommand);

        this.resetCommand = new Command("Reset event thread", 8, 1);
        this.addCommand(resetCommand);

        this.memoryCommand = new Command("Memory...", 8, 2);
        this.addCommand(memoryCommand);

        this.gcCommand = new Command("Garbage collection...", 8, 3);
        this.addCommand(gcCommand);
        this.setCommandListener(this);
    }

    private static StringItem makeItem(String text)
    {
        StringItem item;
        (item = new StringItem(null, text)).setFont(font);
        return item;
    }

    public static final void println(String text)
    {
        append2(text + '\n');
    }

    /**
     * Adds the text as its own item with no newline added; println adds one. At 50 items the count
     * drops to 49 and the item at index 49, the oldest, is deleted before the new one goes in at
     * index 0. Failures are printed and reported through Debug.logLine, which can route back into
     * this method when console output is on.
     */
    public static final void append2(String text)
    {
        synchronized (lock)
        {
            try
            {
                if (instance == null)
                {
                    instance = new ConsoleForm();
                }

                // newest line on top; the oldest is dropped once 50 lines are shown
                if (lineCount >= 50)
                {
                    ((Form)instance).delete(--lineCount);
                }

                ((Form)instance).insert(0, makeItem(text));
                ++lineCount;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Debug.logLine("java.lang.IndexOutOfBoundsException in Console");
            }
        }
    }

    public static final void show(Display display)
    {
        if (instance == null)
        {
            instance = new ConsoleForm();
        }

        instance.display  = display;
        // The previous screen is taken before switching, so Back returns to whatever was shown
        // when show was called.
        instance.previous = display.getCurrent();
        instance.display.setCurrent(instance);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == this.backCommand)
        {
            this.display.setCurrent(this.previous);
        }
        else if (command == this.clearCommand)
        {
            // lineCount is reset with the items so that the limit counts from zero again.
            this.deleteAll();
            lineCount = 0;
        }
        else if (command == this.resetCommand)
        {
            // Shuts down the current worker, logs whether its thread is still alive, then installs
            // a fresh TaskWorker on the shared AppState.
            AppState.getInstance().taskWorker.shutdown();
            StringBuffer message;
            (message = new StringBuffer()).append("Event thread: ");
            message.append((AppState.getInstance().taskWorker).isAlive());
            println(message.toString());
            AppState.getInstance().taskWorker = new TaskWorker();
        }
        else if (command == this.memoryCommand)
        {
            this.showMemory();
        }
        else if (command == this.gcCommand)
        {
            System.gc();
        }
    }

    public final void showMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        StringBuffer line;
        (line = new StringBuffer()).append("Total memory: ");
        line.append(runtime.totalMemory());
        println(line.toString());
        (line = new StringBuffer()).append("Free memory: ");
        line.append(runtime.freeMemory());
        println(line.toString());
        (line = new StringBuffer()).append("Active threads: ");
        line.append(Thread.activeCount());
        println(line.toString());
    }
}

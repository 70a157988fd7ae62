/*
 * Reads debug switches from configuration at startup and routes log text to the on-screen console,
 * standard output, or both. Nothing is logged unless the debug flag is on; each output then has
 * its own flag.
 */
package app.de;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Debug
{

    private static boolean consoleEnabled   = false;
    private static boolean debugEnabled     = false;
    private static boolean systemOutEnabled = false;
    /**
     * True until init runs; after that it stays set only when its property is "on" or "true".
     */
    public static boolean  downloadFulltrack = true;

    public static final void init(MIDlet midlet)
    {
        consoleEnabled   = readFlag(midlet,
                                    "com-lorvotro-midp-ui-Debug-output-console");
        debugEnabled     = readFlag(midlet,
                                    "com-lorvotro-midp-ui-Debug-debug");
        systemOutEnabled = readFlag(midlet,
                                    "com-lorvotro-midp-ui-Debug-output-system");
        downloadFulltrack = readFlag(midlet, "mw-DownloadFulltrack");
    }

    /**
     * A property counts as set only when its value is exactly "on" or "true"; a missing property
     * or any other value, including "TRUE", gives false.
     */
    private static boolean readFlag(MIDlet midlet, String key)
    {
        String value;
        return "on".equals(value = Config.getProperty(key))
               || "true".equals(value);
    }

    public static final void show(Display display)
    {
        ConsoleForm.show(display);
    }

    public static final void log(String text)
    {
        if (!debugEnabled)
        {
            return;
        }
        else
        {
            if (consoleEnabled)
            {
                ConsoleForm.append2(text);
            }

            if (systemOutEnabled)
            {
                System.out.print(text);
            }

        }
    }

    public static final void logLine(String text)
    {
        log(text + '\n');
    }

    /**
     * Formats the message as "ERROR: text - error" and sends it through logLine, so it is also
     * dropped when debug is off.
     */
    public static final void logError(String text, Throwable error)
    {
        StringBuffer message;
        (message = new StringBuffer()).append("ERROR: ");
        message.append(text);
        message.append(" - ");
        message.append(error);
        logLine(message.toString());
    }

    public static final boolean isDebug()
    {
        return debugEnabled;
    }
}

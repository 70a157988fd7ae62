/**
 * Prints each debug message as one line on standard output.
 */
public class Log
{
    public static void debug(String message)
    {
        System.out.println(message);
    }
}

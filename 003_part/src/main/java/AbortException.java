/**
 * A checked exception with no members of its own.
 */
public class AbortException extends Exception {
}

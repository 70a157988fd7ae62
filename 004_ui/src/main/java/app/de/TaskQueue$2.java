/*
 * Empty type whose only use is as the unused second parameter of TaskQueue$1's constructor.
 */
package app.de;

public final class TaskQueue$2 {
}

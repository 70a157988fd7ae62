/*
 * Contract for a unit of work run through execute, which may throw.
 */
package app.ui;

public interface Task
{

	public abstract void execute() throws Exception;
	
}

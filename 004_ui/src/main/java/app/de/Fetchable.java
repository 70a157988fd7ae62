/*
 * Contract for a cancellable unit of work that reports results.
 */
package app.de;

public interface Fetchable {

	void execute() throws Exception;

	void notifyResultWithoutType(Object body, int resultCode, Object body2);

	int getType2();

	void cancel();

}

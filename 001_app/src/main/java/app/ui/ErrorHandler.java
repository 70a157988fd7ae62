/*
 * Callback that receives a parsed record together with a stream identifier.
 */
package app.ui;

public interface ErrorHandler extends Refreshable {
	
	public void onResult(Object record, String streamId);
}

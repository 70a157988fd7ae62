/*
 * Empty Tag implementation with no state or behaviour.
 */
package app.ui;

public final class NullDataCache implements Tag {
	public NullDataCache() {

	}
	
}

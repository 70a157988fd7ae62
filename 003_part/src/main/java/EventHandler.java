/**
 * Receives the events of a component: its source, a code and the data.
 */
public interface EventHandler {

	public void onEvent(Object source, int code, Object data);
}

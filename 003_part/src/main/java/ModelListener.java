/**
 * Receives model events with a source, a type string and data.
 */
public interface ModelListener {

	public void onModelEvent(BaseFacade source, String type, Object data);
}

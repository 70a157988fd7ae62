/**
 * Size that a loader asks pictures to be rendered at.
 */
public interface LoadSource {

	public int getWidth();

	public int getHeight();
}

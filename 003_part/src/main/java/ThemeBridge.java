/**
 * Links a postcard to the themes it can be sent with.
 */
public class ThemeBridge {

	private PostcardController controller;

	public ThemeBridge(PostcardController controller) {
		this.controller = controller;
	}
}

/**
 * Sends the postcard of its controller.
 */
public class UploadTask implements Runnable {

	private PostcardController controller;

	public UploadTask(PostcardController controller) {
		this.controller = controller;
	}

	public void run() {
		controller.getModel().uploadCurrentMedia();
	}
}

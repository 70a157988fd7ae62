/**
 * The gateway check: the photo album URL of the app properties.
 */
public class RequestInfo extends HttpConnectionConfig {

	public RequestInfo() {
		super(PixotaMIDlet.photoAlbumUrl);
	}
}

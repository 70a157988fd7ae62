/**
 * The thumbnail loader of the app property thumbnail_creation: 10 default, 11 JPEG decoder,
 * 12 EXIF thumbnail, 13 "thumb/" folder (Samsung), 14 Motorola (the default loader).
 */
public class ImageScalerFactory {

	public static ImageRenderer create(int thumbnailCreation, ModelFacade model) {
		ImageRenderer renderer;
		if (thumbnailCreation == 11) {
			renderer = new DecodingImageLoader();
		} else if (thumbnailCreation == 12) {
			renderer = new ExifImageLoader();
		} else if (thumbnailCreation == 13) {
			renderer = new ThumbnailImageLoader();
		} else {
			renderer = new CachedImageLoader();
		}
		renderer.setHost(model);
		return renderer;
	}
}

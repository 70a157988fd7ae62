/*
 * What the gallery needs from a cell: its name, image, loading state, selection, data and label.
 */
import javax.microedition.lcdui.Image;

/**
 * A cell of the media gallery.
 */
public interface MediaItem {

	public String getName();

	public void releaseImage();

	public void setSelected(boolean selected);

	public void setImage(Image image);

	public void setLoading(boolean loading);

	public void setData(MediaDescriptor data);

	public void setLabel(String label);
}

import javax.microedition.lcdui.Image;

public abstract class ImageRenderer {	
		
	public ModelFacade host;
	
	public void setHost(ModelFacade host)
	{
		this.host = host;	
	}
		
	public abstract Image renderImage(String urn, int defaultWidth, int defaultHeight) throws Exception, OutOfMemoryError;
		
}

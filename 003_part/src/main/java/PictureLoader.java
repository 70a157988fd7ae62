import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class PictureLoader implements Runnable
{
	private PictureViewCanvas owner;
	private volatile ImageDecoder decoder;

	public PictureLoader(PictureViewCanvas owner)
	{
		this.owner = owner;
	}

	public void run()
	{

		owner.setEnabled ( true );
		owner.setSkipLoading ( false );
		try {
			
			ModelFacade model = ((AppController) owner.getController()).getModel();
			int state = ((AppController) owner.getController()).getState();
			
			if ( owner.isSkipLoading() == true ) return;

            int offsetX = 0;
            int offsetY = 0;
            // the preview uses 85 percent of the canvas
            int width   = owner.getWidth()  * 85 / 100; 
            int height  = owner.getHeight() * 85 / 100;

            offsetX = ( owner.getWidth() - width ) / 2;
            offsetY = ( owner.getHeight() - height ) / 2;

            owner.setPreviewX ( offsetX );
            owner.setPreviewY ( offsetY );

            if ( owner.isSkipLoading() == true ) return;

            
            if ( state == 40 ||
                 owner.getMode() == 2 ) {

			    if ( model.hasMediaEntry ( owner.getPath() ) ) {
			        
	    			int[] data   = ByteConverter.toIntArray ( model.getThumbnailData ( owner.getPath() ) );
		    		int[] sizes  = model.getImageDimensions ( owner.getPath()         );
	
	
			    	owner.setPreview ( Image.createRGBImage ( data, sizes[0], sizes[1], false ) );
		            
                }

                else if ( PixotaMIDlet.thumbnailCreation == 14 ) {
                    
                    int imageWidth  = width;
                    int imageHeight = height;

            	    if ( ((float) width / height) < 0.75F ) {
                	    
                        imageHeight = (int) ( imageWidth / 0.75F ); 
                    }
                    else {
                    
                        imageWidth = (int) ( imageHeight * 0.75F );
                	   
                    }
                
                    ImageRenderer imageRenderer = ImageScalerFactory.create(
                            PixotaMIDlet.thumbnailCreation, ((AppController) owner.getController()).getModel() );
                    
                    owner.setPreview ( imageRenderer.renderImage ( owner.getPath(), imageWidth, imageHeight ) );
                    ((AppController) owner.getController()).getDisplay().setCurrent ( owner.getCanvas() );
                    return;
                }

		        else if ( PixotaMIDlet.supportsThumbnail ) {
				        				    
			        int size = model.getFileSize2 ( owner.getPath() );
			        
			        if ( size == -1 ) return;
			        
			        int MAX_THUMBNAIL_FILE_SIZE = 10240;
			        byte[] imageData = null;
			            
				    if ( owner.isSkipLoading() == true ) return;
				    
					if ( size > MAX_THUMBNAIL_FILE_SIZE ) {
					    
				        imageData = model.readFileRange ( owner.getPath(), 0, MAX_THUMBNAIL_FILE_SIZE );
				    }
					else imageData = model.readFileRange ( owner.getPath(), 0, size );
					
					if ( imageData == null ) return;
					
					if ( owner.isSkipLoading() == true ) return;

				    ByteArrayInputStream inputStream = new ByteArrayInputStream ( imageData );
				    imageData = null;
					
					imageData = IoUtil.readAll ( inputStream );
					inputStream = null;
					
				    if ( owner.isSkipLoading() == true ) return;
					
					if ( imageData == null ) {
					    
                        imageData = model.getFileBytes ( owner.getPath() );
					    
					}

				    if ( imageData == null ) return;
				    
				    if ( owner.isSkipLoading() == true ) return;
					
					owner.setPreview ( Image.createImage ( imageData, 0, imageData.length ) );
					imageData = null;
		        }
		        
		        else {
		        
		            if ( PixotaMIDlet.phoneManufacturer.equals("samsung") ) {
		                
		                int lastIndexOfSeperator = owner.getPath().lastIndexOf('/');
		                
		                owner.getLog().debug ( "ImageLoader.run() lastIndexOfSeperator=" + lastIndexOfSeperator );
		                String folder = owner.getPath().substring ( 0, lastIndexOfSeperator + 1 );
		                owner.getLog().debug ( "ImageLoader.run() folder=" + folder );
		                String file = owner.getPath().substring ( lastIndexOfSeperator + 1,
		                                                    owner.getPath().length() );
		                owner.getLog().debug ( "ImageLoader.run() file=" + file );
		                
		                String thumbnailName;
		                
		                thumbnailName = folder + "thumb/" + file;
		                
		                byte[] data = model.getFileBytes ( thumbnailName );
		                owner.setPreview ( Image.createImage ( data, 0, data.length ) );
		                data = null;
		                thumbnailName = null;
		            }
		            else {
		                
				        this.decoder = new ImageDecoder();
				        
			            owner.setImageDataOf ( model.getFileBytes ( owner.getPath() ) );
				        
				        ByteArrayInputStream inputStream = new ByteArrayInputStream ( owner.getImageData() );
				    
			            if ( owner.getImageData() == null ) return;

	                    int[] sizes = this.decoder.readDimensions ( inputStream );
				        
				        if ( owner.isSkipLoading() == true ) return;
				        
	                    if ( sizes != null ) {
		        	    
        					if ( sizes[0] > PixotaMIDlet.maximumJpegWidth || sizes[1] > PixotaMIDlet.maximumJpegHeight ) {

                    			this.decoder.decode ( owner.getImageData() );
                    			owner.setImageDataOf ( null );

                    			int[] data   = this.decoder.getPixels ( );
                    			int imageWidth  = this.decoder.getWidth  ( );
                    			int imageHeight = this.decoder.getHeight ( );
                    			this.decoder = null;
                    			
					            if ( owner.isSkipLoading() == true ) return;

            		    	    owner.setPreview ( Image.createRGBImage ( data, imageWidth, imageHeight, false ));
                    			data = null;
			                }
	                    }
        					
                        this.decoder = null;
			        }
				}
            }

	    	if ( owner.isSkipLoading() == true ) return;

	    	if ( owner.getPreview() == null || state == 41 ) {
        		    
	    	    owner.setPreview ( Image.createImage ( owner.getImageData(), 0, owner.getImageData().length ) );
               	    
	    	}

            if ( owner.isSkipLoading() == true ) return;

            owner.setImageDataOf ( null );

		    int imageWidth  = owner.getPreview().getWidth();
		    int imageHeight = owner.getPreview().getHeight();
		    
		    owner.getLog().debug ( "ImageLoader.run(), imageWidth=" + imageWidth );
		    owner.getLog().debug ( "ImageLoader.run(), imageHeight=" + imageHeight );

  		    if ( imageHeight > imageWidth && owner.isRotated() == false ) {
   	            
        	        imageWidth ^= imageHeight;
   	                imageHeight ^= imageWidth;
   	                imageWidth ^= imageHeight; 
        	}
   	        
    	    if ( ((float) width / height) < ((float) imageWidth / imageHeight) ) {
        	    
                height = (int) ( width / ((float) imageWidth / imageHeight) ); 
            }
            else {
            
                width = (int) ( height * ((float) imageWidth / imageHeight) );
        	   
            }
        
    	    if ( owner.isSkipLoading() == true ) return;
    	    
    	    
    	    if ( ( imageHeight > imageWidth && owner.isRotated() == true )
    	      || ( imageHeight < imageWidth && owner.isRotated() == false ) ) {
    	    
    	        owner.setPreview ( ImageScaler.scaleImage ( owner.getPreview(), width, height ) );
    	    }
    	    else {
	             	    
    	        owner.setPreview ( ImageScaler.scaleImage(owner.getPreview(), width, height) );
                Image rotatedImage = Image.createImage (  owner.getPreview().getHeight(),owner.getPreview().getWidth() );
                
	    	    if ( owner.isSkipLoading() == true ) return;

                if ( imageHeight > imageWidth && owner.isRotated() == false ) {
                    

                    rotatedImage.getGraphics().drawRegion(  owner.getPreview(), 
                                                     0, 
                                                     0, 
                                                     owner.getPreview().getWidth(), 
                                                     owner.getPreview().getHeight(), 
                                                     Sprite.TRANS_ROT270, 
                                                     0, 
                                                     0, 
                                                     0 );
                    
                }
                else if ( imageHeight < imageWidth && owner.isRotated() == true ) {

                    
                    rotatedImage.getGraphics().drawRegion(  owner.getPreview(), 
                                                            0, 
                                                            0, 
                                                            owner.getPreview().getWidth(), 
                                                            owner.getPreview().getHeight(), 
                                                            Sprite.TRANS_ROT90,
                                                            0, 
                                                            0, 
                                                            0 );
                }
                
                owner.setPreview ( rotatedImage );
                
                rotatedImage = null;
    	    }
		}
		catch( OutOfMemoryError e ) {
    		
		    owner.getLog().error ( "loadImage(), OutOfMemoryError: " + e );
			owner.setPreview ( null );
		}
		catch (Exception e) {
		    
		    owner.getLog().error ( "loadImage(), Exception: " + e );
		}
		
        ((AppController) owner.getController()).getDisplay().setCurrent ( owner.getCanvas() );
	}
	
	public void stop2() {
		
		if ( this.decoder != null ) {
			
			this.decoder.close ( );
			this.decoder = null;
		}
		
		owner.getLog().debug ( "stop(), leave method" );
	}
}

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Presents alert if Device is running out of storage space.
 *
 */
public class StorageLimitAlertFlow implements FlowState, CommandListener
{
    private Logger log = Logger.getLogger("StorageLimitAlertFlowStateImpl");
    private PixotaMIDlet midlet;
    private ModelFacade navigator;
    private TermsAndConditionsFlow callback;
    private String usedPercentText = null;
    private double totalSizeKb = 0;
    private double usedSizeKb = 0;

    public StorageLimitAlertFlow(PixotaMIDlet midlet, ModelFacade navigator)
    {
        this.midlet = midlet;
        this.navigator = navigator;
        log.setLevel(LogLevel.INFO);
    }

    public void execute(TermsAndConditionsFlow callback)
    {
    	this.callback = callback;
    	log.debug("check file size now");
            if (isStorageFull())
            {
            	showStorageAlert();
            }
            else
            {
            	// go immediately to next step in flow
            	this.callback.notifyStateChange(101);
            }
    }

    public void commandAction(Command cmd, Displayable d)
    {
        if ( cmd == Commands.CONTINUE )
        {
        	callback.notifyStateChange(101);
        }

        if ( cmd == Commands.EXIT )
        {
            midlet.shutdown();
        }

    }
   
    private boolean isStorageFull()
    {
        // Check the c: and e: roots together to make sure
        // they aren't close to full.
    	if (isStorageAlmostFull(new String[] {"c:/", "e:/"})) return true;
        
        return false;
    }

    /**
     * Returns true if the amount of space available on the designated
     * storage systems is less than 5% of their overall storage.
     *
     * @param storageType    Storage roots, e.g. "c:/"
     * @return  true if the amount of space available 
     *                      is less than 5% of the overall storage.
     *          false otherwise.  Also, returns false when usageLimit could
     *                            not be determined.
     */
    public boolean isStorageAlmostFull(String[] storageType)
    {
        try
        {
            accumulateSizes(storageType);
            Double d = new Double((usedSizeKb/totalSizeKb)*100d);
            usedPercentText = Integer.toString(d.intValue());
            
            log.debug("total used size: " + usedSizeKb + "kb");
            log.debug("total size: " + totalSizeKb + "kb");
            log.debug("storage used %: " + d.intValue());
            
            if (d.intValue() < 95)
            {
            	return false;
            }
            
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            return false;

        }
        return true;

    }

	private void accumulateSizes(String[] storageType) throws IOException {
		FileConnection fc = null;
        
		for (int i = 0; i < storageType.length; i++) {
	        fc = (FileConnection) Connector.open("file:///" + storageType[i]);
	        usedSizeKb += Double.parseDouble(Long.toString(fc.usedSize() / 1024));

	        totalSizeKb += Double.parseDouble(Long.toString(fc.totalSize() / 1024));

	        fc.close(); 
		}
	}

    /**
     * Display alert to user saying device is reaching its storage limit.
     */
    private void showStorageAlert()
    {

        AlertForm alert = new AlertForm(null, Layout.ALERT);

        alert.append(new TextItem(null, Strings.get(2, usedPercentText), 0), Layout.TEXT);

        alert.addCommand(Commands.CONTINUE);
        alert.addCommand(Commands.EXIT);
        alert.setCommandListener(this);

        midlet.showDisplayable(alert);

    }

}

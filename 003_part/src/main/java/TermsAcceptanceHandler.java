/*
 * A flow step that asks the user to accept terms before going on. The constructor reads the accept
 * and decline labels, the title and the body for the model's country from the bundled /TC.xml,
 * then builds the two commands from those labels. execute skips the prompt when the auto-sync flag
 * is already set. commandAction records the choice in that flag, passes through a confirmation
 * screen or a decline message, and tells the flow to go to state 10 or 11.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the Terms and Conditions acceptance screen.
 */
public class TermsAcceptanceHandler implements FlowState, CommandListener {

    private Logger logger = Logger.getLogger("TermsAndConditionsPromptFlowStateImpl");

    private PixotaMIDlet app;
    private ModelFacade termsState;
    private TermsAndConditionsFlow flowState;
    private Command acceptCommand = null;
    private Command declineCommand = null;
    /**
     * Closes the confirmation screen shown after acceptance and continues the flow with state 10.
     */
    private Command infoCommand = new Command(Strings.get(115), Command.OK, 0);
    private String acceptLabel;
    private String declineLabel;
    private String titleText;
    private String bodyText;
    

    public TermsAcceptanceHandler(PixotaMIDlet app, ModelFacade termsState) {
        this.app = app;
        this.termsState = termsState;
    	
    	logger.setLevel(LogLevel.INFO);
    	
    	// Must run before the commands below, which take their labels from it; if no country
    	// matches, the labels stay null.
    	loadTermsText( this.termsState.getSmscCountry() );

    	acceptCommand = new Command(acceptLabel, Command.OK, 1);
	    declineCommand = new Command(declineLabel, Command.BACK, 1);
    }

    
	public void execute( TermsAndConditionsFlow flowState ) {
		logger.debug("execute()");
		
		// Kept so that commandAction can report the outcome to this flow.
		this.flowState = flowState;
        
		// terms already accepted: continue the flow
		if (this.termsState.isAutoSync() )
		{
            // An auto-sync flag that is already set counts as prior acceptance, so no screen is
            // shown.
            flowState.notifyStateChange(10);
            return;			
		}
		else
		{
            Form displayable = new Form(titleText, Layout.LAYOUT_DEFAULT);
            displayable.setCommandListener(this);
            displayable.addCommand( acceptCommand );
            displayable.addCommand( declineCommand );
            displayable.setText( bodyText );
            app.setScreen(displayable);
		}
				
	}

	
	public void commandAction(Command cmd, Displayable d) {
	    if (cmd == acceptCommand) {
	        try {
	        	// Accepting sets the flag and then shows the confirmation screen; if an exception
	        	// is thrown, it is logged and the terms screen stays.
	        	termsState.setAutoSync(true);
	        	app.setScreen(buildTermsScreen());
	        } catch (Exception e) {
	        	logger.error("commandAction() #1 Exception: " + e);
	        }
	    } 
	    else if (cmd == declineCommand) {
	        try {
	        	// A failure to clear the flag is only logged, and the decline path goes on
	        	// regardless.
	        	termsState.setAutoSync(false);
	        } catch (Exception e) {
	        	logger.debug("commandAction() #2 Exception: " + e);
	        }
            String declineText = Strings.get(234);
            // An empty decline text ends the flow at once with state 11; otherwise the text is
            // shown with Cancel, which reaches the same state.
            if (declineText.equals("")) {
            	flowState.notifyStateChange(11);
            	return;
            }
        	app.setScreen(buildTextScreen(declineText,Commands.CANCEL));
        }
	    else if( cmd == Commands.OK ) {
	    	// OK and Back both lead back to the confirmation screen.
	    	logger.debug("CmdCollection.CMD_OK");
	        app.setScreen(buildTermsScreen());
	    }
	    else if( cmd == infoCommand) {
	    	logger.debug("_cmdOk");
	        flowState.notifyStateChange(10);
	    }
	    
	    else if( cmd == Commands.BACK ) {
	    	app.setScreen(buildTermsScreen()); 
	    }
	    else if( cmd == Commands.CANCEL ) {  
        	flowState.notifyStateChange(11);	    	 
	    }
	    
	
	}
	
	private Form buildTermsScreen()
	{
		Form view = new Form(Strings.get(184), Layout.LAYOUT_DEFAULT);
		view.addCommand(infoCommand);
	    TextItem item = new TextItem(null, Strings.get(62), 0);
	    view.append(item, Layout.LAYOUT_TEXT);
        view.setCommandListener(this);
        return view;
	}
	
	private Form buildTextScreen(String text, Command rightCmd)
	{
		Form form = new Form(Strings.get(90), Layout.LAYOUT_DEFAULT);
        form.setCommandListener(this);
        form.addCommand(rightCmd);
        form.setText(text);
        return form;
	}

    public void loadTermsText(String country) 
    {       
        
        // Any exception while reading is printed and swallowed, which leaves the labels and texts
        // unset.
        InputStream in =  getClass().getResourceAsStream( "/TC.xml" );
        XmlParser parser = new XmlParser();
        
        boolean valid = true;
        String text = "";
        String tagName;
        int eventType;
        boolean countryMatch = false;
        
        try 
        {        	    	
        	parser.parse( in, null );
        
	        while( valid ) 
	        {
	            // Event 1 ends the document, 2 is a start tag and 4 is text; any other event is
	            // skipped.
	            eventType = parser.next();
	            switch( eventType )
	            {
	            
		            // end of document
		            case 1:
		                valid = false;
		                break;
		                
		            // start tag
		            case 2:
		
		                tagName = parser.getName();
		                logger.debug("current tag name: " + tagName);
		                
		                // reading the tag attributes
		                
		                int numattrs = parser.getAttributeCount();            
		                // Attributes are copied into a table so they can be read by name below.
		                Hashtable termsAttributes = new Hashtable( numattrs );
		                String attrName = "";
		                String attrValue = "";
		                for( int i=0; i<numattrs; i++ ) 
		                {
		                    attrName = parser.getAttributeName(i);
		                    attrValue = parser.getAttributeValue(i);
		                    termsAttributes.put( attrName, attrValue );
		                }
		                
		                if( tagName.equals("country") )
		                {
		                
			                // Only the country element whose id equals the requested country
			                // supplies the labels and title, and it marks the match for the text
			                // case.
			                if( termsAttributes.get( "id" ).equals( country ) )
			                {
					            acceptLabel = (String) termsAttributes.get( "accept" );
					            logger.debug("accept: " + acceptLabel);
					            
					            declineLabel = (String) termsAttributes.get( "decline" );
					            logger.debug("title: " + declineLabel);
					            
					            titleText = (String) termsAttributes.get( "title" );
					            logger.debug("title: " + titleText);
					            
					            countryMatch = true;
			                }
		                }
		                break;
		            
		            // text
		            case 4:
		            	
		            	// Text before the matching country tag is ignored; the first text event
		            	// after it becomes the body and stops the loop.
		            	if( countryMatch )
		            	{
		            		bodyText = parser.getText();
		            		logger.debug("text: " + bodyText);
		            		valid = false;
		            	}
		            	break;
		            	
	            }
	        }
        }
        catch( Exception e ) 
        {
            e.printStackTrace();
        }
    }

}

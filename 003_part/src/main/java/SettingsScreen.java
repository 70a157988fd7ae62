/*
 * A settings form with Back and OK commands: OK moves the controller to state 28 and Back to state
 * 0. Key presses go first to the ThemePreview at item 0. The form's own handling runs only when
 * the preview does not consume the key.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class SettingsScreen extends Form implements CommandListener {

	private PostcardController owner;


	public SettingsScreen(PostcardController owner) {
		super(Strings.get(225));
		
		this.owner = owner;
		
	    addCommand( Commands.BACK );
	    addCommand( Commands.OK );
	    setCommandListener( this );
		
	}


	public void commandAction(Command cmd, Displayable d) {
	    if( cmd == Commands.OK ) {		
			owner.setState( 28 );
	    } else if( cmd == Commands.BACK ) {
			owner.setState( 0 );
	    }
	}
	
	public boolean handleKey(int keyCode, int gameAction) {
		System.out.println("gameAction=" + gameAction);
		// Item 0 must be a ThemePreview; any other item type there throws ClassCastException.
		if( !((ThemePreview)getItem(0)).handleKey( gameAction, 0, 0, new int[]{} ) ) {
		    return super.handleKey(keyCode, gameAction);
		} else {
			return true;
		}
	}

}

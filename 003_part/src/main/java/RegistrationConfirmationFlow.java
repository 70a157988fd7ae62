/*
 * Shows one of three alerts as a step of a flow and reports the user's command back to the
 * coordinating TermsAndConditionsFlow. execute must run before any command arrives, because it
 * stores the coordinator that commandAction notifies. Which alert appears depends on the two
 * constructor flags.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class RegistrationConfirmationFlow implements FlowState, CommandListener
{
    //====================
    // PRIVATE MEMBERS
    //====================
    private Logger logger = Logger.getLogger("RegistrationConfirmationFlowStateImpl");
    private PixotaMIDlet midlet;
    private TermsAndConditionsFlow coordinator;
    private boolean newUser;
    private boolean next;

    //====================
    // PUBLIC METHODS
    //====================
    public RegistrationConfirmationFlow(PixotaMIDlet mid, boolean newUser,
        boolean nextReg)
    {
        this.midlet = mid;
        this.newUser = newUser;
        this.next = nextReg;
        logger.setLevel(LogLevel.DEBUG);
    }

    public void execute(TermsAndConditionsFlow coordinator)
    {
        this.coordinator = coordinator;
        // newUser is checked first, so when both flags are set the proceed alert wins; otherwise
        // next chooses between two cancel-only messages.
        if (newUser) // TODO: new subscription case?
        {
            midlet.setScreen(midlet.createAlert(this, Strings.get(88),
                Commands.proceed));
        }
        else if (this.next)
        {
            midlet.setScreen(midlet.createAlert(this, Strings.get(138),
                Commands.CANCEL));
        }
        else
        {
            midlet.setScreen(midlet.createAlert(this, Strings.get(66),
                Commands.CANCEL));
        }
    }

    public void commandAction(Command cmmd, Displayable disp)
    {
        // Commands are matched by identity with the shared Commands instances; proceed reports 10,
        // cancel reports 11, and any other command is ignored.
        if (cmmd == Commands.proceed)
        {
            coordinator.notifyStateChange(10);
        }
        else if (cmmd == Commands.CANCEL)
        {
            coordinator.notifyStateChange(11);
        }
    }


}

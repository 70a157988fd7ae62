/*
 * Runs the registration step of a terms flow. An activated account reports state 3 at once;
 * otherwise this object listens to the account and starts registration on a background thread
 * behind a waiting form. Registration event "5" reports state 1 and "2" state 2; "6" reports 4
 * when roaming is forbidden, else shows a roaming alert whose YES retries registration and any
 * other command reports 4.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class RegistrationController implements CommandListener, FlowState,
		ModelListener {

	private PixotaMIDlet mainController;

	private ModelFacade account;

	private TermsAndConditionsFlow resultListener;

	private AlertForm screen;

	private Logger logger;

	public RegistrationController(PixotaMIDlet mainController, ModelFacade account) {
		this.mainController = mainController;
		this.account = account;
		this.logger = Logger.getLogger("RegistrationController");
	}

	public void execute(TermsAndConditionsFlow resultListener) {
		this.resultListener = resultListener;
		if (account.isActivated()) {
			this.resultListener.notifyStateChange(3);
		} else {
			// Registered before the thread starts so no registration event is missed.
			account.addListener(this);
			submitInBackground(false);
		}
	}

	private void submitInBackground(final boolean isRetry) {
		new Thread() {
			public void run() {
				mainController.showWaitingForm2(Strings.get(90),
						Strings.get(134));
				account.startRegistration(isRetry);
			}
		}.start();
	}

	public void onModelEvent(BaseFacade source, String id, Object item) {
		logger.info("update() id=" + id);
		if (source instanceof ModelFacade && id.equals("registration")) {
			// The item is the event's number as a string.
			if (((String) item).equals(String.valueOf(5))) {
				resultListener.notifyStateChange(1);
			} else if (((String) item).equals(String.valueOf(2))) {
				resultListener.notifyStateChange(2);
			} else if (((String) item).equals(String.valueOf(6))) {
				if (account.isRoamingForbidden()) {
					resultListener.notifyStateChange(4);
				} else {
					screen = mainController.getRoamingAlert();
					screen.setCommandListener(this);
					mainController.showDisplayable(screen);
				}
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		// Only commands from the roaming alert are handled.
		if (d == screen) {
			if (c == Commands.YES) {
				submitInBackground(true);
			} else {
				resultListener.notifyStateChange(4);
			}
		}
	}

}

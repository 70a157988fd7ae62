import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class RegistrationController implements CommandListener, FlowState,
		ModelListener {

	private PixotaMIDlet mainController;

	private ModelFacade account;

	private TermsAndConditionsFlow resultListener;

	private RoamingAlert screen;

	private Logger logger;

	public void start2(TermsAndConditionsFlow resultListener) {
		this.resultListener = resultListener;
		if (account.isActivated()) {
			this.resultListener.notifyStateChange2(3);
		} else {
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

	public void onUpdate(BaseFacade source, String id, Object item) {
		logger.info("update() id=" + id);
		if (source instanceof ModelFacade && id.equals("registration")) {
			if (((String) item).equals(String.valueOf(5))) {
				resultListener.notifyStateChange2(1);
			} else if (((String) item).equals(String.valueOf(2))) {
				resultListener.notifyStateChange2(2);
			} else if (((String) item).equals(String.valueOf(6))) {
				if (account.isRoamingForbidden()) {
					resultListener.notifyStateChange2(4);
				} else {
					screen = mainController.getRoamingAlert();
					screen.setCommandListener(this);
					mainController.showDisplayable(screen);
				}
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (d == screen) {
			if (c == Commands.retry) {
				submitInBackground(true);
			} else {
				resultListener.notifyStateChange2(4);
			}
		}
	}

}

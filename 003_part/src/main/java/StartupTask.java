/**
 * The start-up: terms and conditions (10 accepted, 11 declined), activation (1 done, 2 failed,
 * 3 already active, 4 roaming), its confirmation (10 proceed, 11 cancel) and the storage check (101).
 * Declining the terms ends the application; the others go on to the main menu.
 */
public class StartupTask implements Task {

	private PixotaMIDlet midlet;
	private ModelFacade model;

	public StartupTask(PixotaMIDlet midlet, ModelFacade model) {
		this.midlet = midlet;
		this.model = model;
	}

	public FlowState getInitialState() {
		return new TermsAcceptanceHandler(midlet, model);
	}

	public FlowState nextState(FlowState current, int code) {
		if (current instanceof TermsAcceptanceHandler) {
			if (code == 11) {
				return new FlowState() {
					public void execute(TermsAndConditionsFlow flow) {
						midlet.shutdown();
					}
				};
			}
			return new RegistrationController(midlet, model);
		}
		if (current instanceof RegistrationController && code != 3) {
			return new RegistrationConfirmationFlow(midlet, code == 1, code == 4);
		}
		if (current instanceof RegistrationController || current instanceof RegistrationConfirmationFlow) {
			return new StorageLimitAlertFlow(midlet, model);
		}
		return null;
	}
}

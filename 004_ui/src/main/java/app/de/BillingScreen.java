package app.de;

/** The choices of a billing answer; choosing one hands it to the player screen to process. */
public final class BillingScreen extends BaseScreen {

	public BillingScreen() {
		name = "BILLING";
	}

	public final void onResourcesLoaded(ThemeChild resources) {
	}

	public final void refresh() {
	}
}

package app.de;

/** The search results, browsed and played like the catalog. */
public final class ResultsScreen extends ListScreen {

	public ResultsScreen() {
		name = "RESULTS";
	}

	public final void onResourcesLoaded(ThemeChild resources) {
	}

	public final void refresh() {
	}
}

package app.de;

/** A named service of the store (catalog, search, preview player) that reports its errors to the UI. */
public abstract class BasePlayer extends Broadcaster implements Named {

	public final AppResources resources;
	public ResultList resultList;

	public BasePlayer(ScreenStackManager manager, AppResources resources, ResultList data) {
		this.resources = resources;
		this.resultList = data;
	}

	public abstract String getName();
}

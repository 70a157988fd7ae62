package app.de;

/** One choice of a billing answer. */
public final class BillingItem {

	public final String text;
	public final String url;
	public final boolean external;

	public BillingItem(String text, String url, boolean external) {
		this.text = text;
		this.url = url;
		this.external = external;
	}
}

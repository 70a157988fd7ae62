package app.de;

/** What a network task returns. */
public final class NetworkType {

	public final String name;

	public NetworkType(String name) {
		this.name = name;
	}
}

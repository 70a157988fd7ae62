package app.de;

/** Tokens handed to progress listeners as the source. */
public final class Constants {

	public static final Object LOADING = "LOADING";
	public static final Object PROGRESS = "PROGRESS";
	public static final Object NONE = "NONE";
	public static final Object SENTINEL = "SENTINEL";

	private Constants() {
	}
}

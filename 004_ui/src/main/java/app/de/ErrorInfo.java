/*
 * Record that pairs an error with its source object and an explanation text; toString joins all
 * four values into one line.
 */
package app.de;

public final class ErrorInfo {

	public final Throwable throwable;

	public final String explanation;

	private final Object source;

	public String alertType;

	public ErrorInfo(Object src, Throwable th, String ex, String type) {
		source = src;
		throwable = th;
		explanation = ex;
		alertType = type;
	}

	/**
	 * Uses MessageDialog as the default alert type.
	 */
	public ErrorInfo(Object src, Throwable th, String ex) {
		this(src, th, ex, "MessageDialog");
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer("Source=[");
		buffer.append(source.toString());
		buffer.append("] throwable=");
		buffer.append(throwable.toString());
		buffer.append(" Explanation=");
		buffer.append(explanation);
		buffer.append(" alertType=");
		buffer.append(alertType);
		return buffer.toString();
	}

}

/*
 * Value holder for one channel: a numeric id plus a display name. Equality and hashing both use
 * the two fields, so channels can be matched in collections, and toString gives a form suited to
 * log lines.
 */
package app.ui;

public final class Channel {

	public final String toString() {
		return new StringBuffer().append("id_channel(").append(this.channelId).append("):").append("name(").append(this.name).append(")").toString();
	}

	public final boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || this.getClass() != other.getClass()) {
			return false;
		}
		final Channel that = (Channel) other;
		if (this.channelId != that.channelId) {
			return false;
		}
		return !(this.name != null ? !this.name.equals(that.name) : that.name != null);
	}

	public final int hashCode() {
		return 29 * (int) (this.channelId ^ this.channelId >>> 32) + (this.name != null ? this.name.hashCode() : 0);
	}

	public long channelId;
	public String name;
}

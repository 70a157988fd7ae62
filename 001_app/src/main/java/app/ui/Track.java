/*
 * Holds a track's numeric id, artist and title, with value equality over all three fields.
 */
package app.ui;

public final class Track {

  public long id;
  public String artist;
  public String title;

  public Track() {
  }

  public Track(long id, String artist, String title) {
    this.id = id;
    this.artist = artist;
    this.title = title;
  }

  /**
   * Empty only when all three are unset: id 0 and both strings null or zero-length, so a track
   * with id 0 but a title isn't empty.
   */
  public final boolean isEmpty() {
    boolean idEmpty = isIdZero();
    boolean titleEmpty = isTitleEmpty();
    boolean artistEmpty = isArtistEmpty();
    return (idEmpty) && (titleEmpty) && (artistEmpty);
  }

  private boolean isIdZero() {
    return id == 0L;
  }

  private boolean isTitleEmpty() {
    return (title == null) || (title.length() == 0);
  }

  private boolean isArtistEmpty() {
    return (artist == null) || (artist.length() == 0);
  }

    public final boolean equals(Object o) {
    if (this == o) return true;
    // Compares classes exactly; since Track is final this matches an instanceof check.
    if ((o == null) || (getClass() != o.getClass())) return false;

    Track other = (Track)o;
    if (id != other.id) return false;
    if (artist != null ? !artist.equals(other.artist) : other.artist != null) return false;
    if (title != null ? !title.equals(other.title) : other.title != null) return false;

    return true;
  }

  public final int hashCode() {
    // Folds the 64-bit id into 32 bits by XOR of its high and low halves, then mixes in artist and
    // title with multiplier 29, the same fields equals compares.
    int result = (int)(id ^ id >>> 32);
    result = 29 * result + (artist != null ? artist.hashCode() : 0);
    result = 29 * result + (title != null ? title.hashCode() : 0);
    return result;
  }

  public final String toString() {
    return new StringBuffer().append("id_product(").append(id).append("):")
      .append("artist(").append(artist).append("):")
      .append("title(").append(title).append("):").toString();
  }
}

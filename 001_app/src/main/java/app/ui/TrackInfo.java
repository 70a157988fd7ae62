/*
 * Holds one track's URLs, product id, title, artist and duration. equals and hashCode both cover
 * all six fields, so equal tracks give equal hashes. RadioWatcher reads the artist and title to
 * decide when to update the screen title.
 */
package app.ui;

public final class TrackInfo {
    
    //url of the track.
    public String urlTrack;
    
    //url of the photo.
    public String urlPhoto;
    
    //product id.
    public long productId;
    
    public String title;
    public String artist;
    
    //track duration.
    public long duration;
    
    public final String toString() {
        return new StringBuffer()
            .append("url_track(").append(urlTrack).append("):")
            .append("url_photo(").append(urlPhoto).append("):")
            .append("id_product(").append(productId).append("):")
            .append("artist(").append(artist).append("):")
            .append("title(").append(title).append("):")
            .append("duration(").append(duration).append(")")
            .toString();
    }
    
    /**
     * Null string fields count as equal only to null, and a different runtime class always gives
     * false.
     */
    public final boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final TrackInfo trackInfo = (TrackInfo)object;
        if (duration != trackInfo.duration) {
            return false;
        }
        if (productId != trackInfo.productId) {
            return false;
        }
        if (artist != null ? !artist.equals(trackInfo.artist) : trackInfo.artist != null) {
            return false;
        }
        if (title != null ? !title.equals(trackInfo.title) : trackInfo.title != null) {
            return false;
        }
        if (urlPhoto != null ? !urlPhoto.equals(trackInfo.urlPhoto) : trackInfo.urlPhoto != null) {
            return false;
        }
        if (urlTrack != null ? !urlTrack.equals(trackInfo.urlTrack) : trackInfo.urlTrack != null) {
            return false;
        }
        return true;
    }
    
    public final int hashCode() {
        // Folds each field with a multiplier of 29, and a null string adds 0. A long is folded by
        // XOR-ing its two halves: productId 0x100000001 gives 1 ^ 1 = 0.
        int result = 29 * (urlTrack != null ? urlTrack.hashCode() : 0) + (urlPhoto != null ? urlPhoto.hashCode() : 0);
        result = 29 * result + (int)(productId ^ (productId >>> 32));
        result = 29 * result + (title != null ? title.hashCode() : 0);
        result = 29 * result + (artist != null ? artist.hashCode() : 0);
        result = 29 * result + (int)(duration ^ (duration >>> 32));
        return result;
    }
}

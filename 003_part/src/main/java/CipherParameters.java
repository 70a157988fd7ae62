/**
 * Marker for the parameters of a cipher.
 */
public interface CipherParameters {
}

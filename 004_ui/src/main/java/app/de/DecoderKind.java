package app.de;

/** Marks the kinds of decoders the factory makes. */
public interface DecoderKind {
}

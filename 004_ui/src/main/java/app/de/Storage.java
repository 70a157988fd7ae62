package app.de;

/** Marks the record store backed storages. */
public interface Storage {
}

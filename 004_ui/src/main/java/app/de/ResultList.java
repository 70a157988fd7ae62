package app.de;

/** Marks what a storage entry or a player's data may be. */
public interface ResultList {
}

package app.de;

/** A screen whose body is a list of entries. */
public abstract class ListScreen extends BaseScreen {
}

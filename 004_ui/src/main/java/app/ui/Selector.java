package app.ui;

public interface Selector {
}

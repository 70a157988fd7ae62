package app.ui;

public interface Layoutable {
    int getWidth();

    byte getAlignment();
}

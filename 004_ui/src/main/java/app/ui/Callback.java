package app.ui;

public interface Callback
{

    void onCallback(Container container);
}

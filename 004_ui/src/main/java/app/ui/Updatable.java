package app.ui;

public interface Updatable
{

    void update();

    void setListener(ResultListener listener);
}

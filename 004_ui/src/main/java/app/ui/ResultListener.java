package app.ui;

public interface ResultListener extends ResultListener2
{

    void onResult(Object source, String value);
}

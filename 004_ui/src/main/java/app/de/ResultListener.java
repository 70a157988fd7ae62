package app.de;

public interface ResultListener extends ResultListener2
{

    void onResult(Object source, String value);
}

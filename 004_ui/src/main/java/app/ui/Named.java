package app.ui;

public abstract interface Named {
  public abstract String getName();
}

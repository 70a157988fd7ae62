package app.ui;

public interface StatusListener {
  void seek(long position);
}

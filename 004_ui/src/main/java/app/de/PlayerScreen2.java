/*
 * Container for the playback screen: a scrolling status line, a progress bar and a position label.
 * When top and bottom labels are supplied, it also holds radio, volume, status and cover panels.
 * refresh reads the current track from the registered player, fills in the texts, resets progress
 * and starts PlaybackTimer with this screen. show and hide switch label scrolling on and off, and
 * the setters do nothing for parts that were not built.
 */
package app.de;

import javax.microedition.lcdui.Image;

public final class PlayerScreen2 extends Container {
  private ProgressBar volumeBar;
  private ProgressBar progressBar;
  private ScrollingText topLabel;
  private ScrollingText bottomLabel;
  private ScrollingText currentLabel;
  private ImagePanel coverItem;
  private ImagePanel statusItem;
  private WrappedLabel positionLabel;

  public PlayerScreen2(LayoutApplier layout, String statusText) {
    // Builds the reduced layout, which has no volume bar, status panel or cover panel.
    this(layout, null, null, statusText);
  }

  public PlayerScreen2(LayoutApplier layout,
                       ScrollingText topLabel,
                       ScrollingText bottomLabel,
                       String statusText) {
    super();
    name = "track";
    this.topLabel = topLabel;
    this.bottomLabel = bottomLabel;
    this.layoutManager = layout;
    // The extra panels are built only when both labels are given.
    if ((topLabel != null) && (bottomLabel != null)) {
      ImagePanel labelImage = new ImagePanel("radio");
      add(labelImage);
      add(new ImagePanel("top"));
      add(new ImagePanel("bottom"));
      volumeBar = new ProgressBar("volume", true, (byte) 2);
      // Range 0 to 101 so that setVolume can invert percentages.
      volumeBar.maxValue = 101;
      volumeBar.setValue(1);
      add(volumeBar);
      statusItem = new ImagePanel("status");
      add(statusItem);
      coverItem = new ImagePanel("cover");
      add(coverItem);
    }
    currentLabel = new ScrollingText("current", statusText, true);
    add(currentLabel);
    progressBar = new ProgressBar("progress", false, (byte) 1);
    progressBar.maxValue = 100;
    add(progressBar);
    positionLabel = new WrappedLabel("position", "");
    positionLabel.setWrap(false);
    positionLabel.alignX(16);
    add(positionLabel);
  }

  /**
   * Does nothing while the container is hidden; scrolling starts only for labels that exist.
   */
  public void show() {
    if (!isVisible()) {
      return;
    }
    currentLabel.setScrolling(true);
    if (topLabel != null) {
      topLabel.setScrolling(true);
    }
    if (bottomLabel != null) {
      bottomLabel.setScrolling(true);
    }
  }

  /**
   * Unlike show, runs regardless of visibility and also stops any running scroll.
   */
  public void hide() {
    currentLabel.setScrolling(false);
    currentLabel.stopScrolling();
    if (topLabel != null) {
      topLabel.setScrolling(false);
      topLabel.stopScrolling();
    }
    if (bottomLabel != null) {
      bottomLabel.setScrolling(false);
      bottomLabel.stopScrolling();
    }
  }

  public void setVolume(int percent) {
    if (volumeBar != null) {
      // Stored inverted: 30 percent sets the bar to 71, and 0 percent sets it to 101.
      volumeBar.setValue(101 - percent);
    }
  }

  public void setTopText(String text) {
    if (topLabel != null) {
      topLabel.setText(text);
    }
  }

  public void setBottomText(String text) {
    if (bottomLabel != null) {
      bottomLabel.setText(text);
    }
  }

  public void setStatusText(String text) {
    if (currentLabel != null) {
      currentLabel.setText(text);
    }
  }

  public void setCover(Image image) {
    if (coverItem != null) {
      coverItem.setImage(image);
    }
  }

  public Image getCover() {
    if (coverItem != null) {
      return coverItem.image;
    }
    return null;
  }

  public void setPosition(int seconds) {
    // Shows the raw number, e.g. 75 displays as "75", not as minutes and seconds.
    positionLabel.setText(Integer.toString(seconds));
  }

  public void setProgress(int seconds) {
    progressBar.setValue(seconds);
  }

  /**
   * Does nothing when the player has no current track; the registry entry "PLAYER" must be a
   * PreviewPlayer, or the cast throws.
   */
  public void refresh() {
    PreviewPlayer player =
        (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
    PlayingTrack track = player.getCurrentTrack();
    if (track != null) {
      setBottomText(player.getNextTrackInfo());
      setTopText(player.getPreviousTrackInfo());
      setStatusText(track.title);
      setProgress(0);
      setPosition(0);
      PlaybackTimer.getInstance().start(this);
      show();
    }
  }

  /**
   * Only makes the bar visible; its value is left unchanged.
   */
  public void markProgressSeeked() {
    if (progressBar != null) {
      if (!progressBar.isVisible()) {
        progressBar.visible = true;
      }
    }
  }

  /**
   * False in the reduced layout, which has no cover panel.
   */
  public boolean isCoverReady() {
    return (coverItem != null) && coverItem.isVisible();
  }

  public void setStatusImage(Image image) {
    if (statusItem != null) {
      statusItem.setImage(image);
    }
  }
}

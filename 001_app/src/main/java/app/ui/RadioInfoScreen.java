/*
 * Container for the radio info screen: a stripe, station title, optional time images, a looping
 * track title, two previous-track lines and a volume bar. Every child after the stripe is built
 * only when the registry returns a "RADIO" entry, so the setters need that entry to have been
 * found. The setters push new values into the labels and request a repaint, and RadioWatcher calls
 * them on a timer.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class RadioInfoScreen extends Container {
    private ImageItem timeLabel;
    private MarqueeLabel trackTitle;
    private TextLabel previousTrack2;
    private TextLabel radioTitle;
    private Image totalTimeFont;
    private ProgressBar volumeBar;
    private TextLabel previousTrack1;
    private Image timeFont;
    private ImageItem totalTimeLabel;

    public RadioInfoScreen(final LayoutApplier lauAp, final String artist, final String title) {
        super.identifier = "radioinfo";
        super.owner = lauAp;
        this.addChild(new ImageItem("player_stripe"));
        final Radio radio = (Radio)ApplicationRegistry.getInstance().find("RADIO");
        if (radio != null) {
            this.radioTitle = new TextLabel("radio_title", radio.getSelectedName());
            this.addChild(this.radioTitle);
            // Each counter font is loaded with the dispatcher width, and if it is missing its time
            // label is never created, so computeY or setTotalTime must not be called in that case.
            this.timeFont = ResourceManager.getInstance().getImage("counter_font_big.png", Dispatcher.getInstance().width);
            if (this.timeFont != null) {
                this.addChild(this.timeLabel = new ImageItem("time"));
            }
            this.totalTimeFont = ResourceManager.getInstance().getImage("counter_font_small.png", Dispatcher.getInstance().width);
            if (this.totalTimeFont != null) {
                this.addChild(this.totalTimeLabel = new ImageItem("timeTotal"));
            }
            String text = "";
            if (this.trackTitle != null && !artist.equals("")) {
                text = artist + " - " + title;
            }
            else {
				final TrackInfo trackInfo = radio.getCurrentTrack();
                if (trackInfo != null) {
                    this.trackTitle = new MarqueeLabel("track_title", trackInfo.artist + " - " + trackInfo.title);
                    
				}
            }
            
			
			this.trackTitle = new MarqueeLabel("track_title", text);
            ((MarqueeLabel)this.trackTitle).setLooping(true);
			this.addChild(this.trackTitle);
			
			
            this.addChild(new ImageItem("previous_tracks_area"));
            this.addChild(new TextLabel("previous_tracks", (String)ResourceManager.getInstance().getLocalized("lbl_title_previous_tracks")));
            this.addChild(this.previousTrack1 = new TextLabel("prev_1", ""));
            this.setPreviousTrack1(radio.getLastTrackText());
            this.addChild(this.previousTrack2 = new TextLabel("prev_2", ""));
            this.setPreviousTrack2(radio.getPreviousTrackText());
            (this.volumeBar = new ProgressBar("volume", true, (byte) 2)).maximum = 101;
            this.volumeBar.computeX(1);
            this.addChild(this.volumeBar);
			
        }
    }
    
    public final void setVolume(final int n) {
        this.applyVolume(n, true);
		
    }
    
    /**
     * Passing b as false updates the bar without a repaint, so a caller can batch repaints.
     * Without a volume bar the call does nothing.
     */
    public final void applyVolume(final int progress, final boolean b) {
        if (this.volumeBar != null) {
            this.volumeBar.computeX(101 - progress);
            if (b) {
                this.requestRepaint();
				
            }
        }
    }
    
    /**
     * Renders n as an image with the big counter font; setTotalTime does the same with the small
     * font and true as the first argument.
     */
    public final void computeY(final int n) {
        this.timeLabel.setImage(MediaUtil.createTimeImage(false, n, this.timeFont, 11, true));
		
    }
    
    public final void setTotalTime(final int n) {
        this.totalTimeLabel.setImage(MediaUtil.createTimeImage(true, n, this.totalTimeFont, 11, true));
		
    }
    
    /**
     * The " - " separator is added only when the title is non-empty, so ("A", "B") shows "A - B"
     * and ("A", "") shows "A".
     */
    public final void setTrackInfo(final String artist, final String title) {
        String s = "";
        if (title != null && !title.equals("")) {
            s = " - ";
        }
        ((MarqueeLabel)this.trackTitle).setText(artist + s + title);
        this.requestRepaint();
		
    }
    
    public final String getTrackTitle() {
        return ((MarqueeLabel)this.trackTitle).text;
		
    }
    
    public final void setPreviousTrack1(final String text) {
        this.previousTrack1.setText(text);
        this.previousTrack1.requestRepaint();
		
    }
    
    public final String getPreviousTrack1() {
        return this.previousTrack1.text;
		
    }
    
    public final void setPreviousTrack2(final String text) {
        this.previousTrack2.setText(text);
        this.previousTrack2.requestRepaint();
		
    }
    
    public final void setRadioTitle(final String text) {
        this.radioTitle.setText(text);
		
    }
    
    /**
     * Shows the name alone by passing an empty title.
     */
    public final void setTrackName(final String name) {
        this.setTrackInfo(name, "");
		
    }
}

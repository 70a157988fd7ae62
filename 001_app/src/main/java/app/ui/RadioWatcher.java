/*
 * Singleton that polls the "RADIO" registry entry every 500 ms on a java.util.Timer and copies its
 * state into one RadioInfoScreen: previous tracks, elapsed and total time, and either the track
 * title or a status message. start always cancels any earlier timer first, so only one poll runs
 * at a time. stop cancels the timer, and isRunning reports whether a timer exists. The task runs
 * on the timer thread and catches Exception, so one failed poll does not end the schedule.
 */
package app.ui;

import java.util.Timer;
import java.util.TimerTask;

public final class RadioWatcher {
    private static RadioWatcher instance = null;
    private Timer timer = null;
    private RadioInfoScreen infoScreen = null;
    /**
     * Compared directly with the raw playback position, the same value that other branches pass
     * through microsToSeconds, to decide when a non-live stream shows the status message instead
     * of its times.
     */
    private static long interval = 3000000L;
    
    public static final RadioWatcher getInstance() {
        if (instance == null) {
            instance = new RadioWatcher();
        }
        return instance;
		
    }
    
    /**
     * Cancelling first means a restart replaces the old timer instead of adding a second one.
     */
    public final void start(final RadioInfoScreen iS) {
        this.stop();
		
        this.infoScreen = iS;
		
        timer = new Timer();
		
        timer.scheduleAtFixedRate(new TimerTask() {
            private final RadioWatcher watcher;
            public Radio radio;
			
            {
                watcher = RadioWatcher.this;
                // The radio is looked up once, when start builds the task; a radio registered
                // later is seen only after another start, and a null result makes each run throw,
                // which the catch below logs.
                radio = (Radio)ApplicationRegistry.getInstance().find("RADIO");
				
            }
			
            public final void run() {
                try {

                    final TrackInfo trackInfo = radio.getCurrentTrack();
                    String s = "";
					
                    // Without a current track nothing is updated on this tick, not even the
                    // previous-track lines.
                    if (trackInfo == null) {
                        return;
                        
                    }
					
                    if (getInfoScreen(this.watcher) != null) {
                        final String lastTrackText = radio.getLastTrackText();
						
                        // The previous-track lines change only when the last-track text differs,
                        // so unchanged ticks leave them alone.
                        if (!getInfoScreen(this.watcher).getPreviousTrack1().equals(lastTrackText)) {
                            getInfoScreen(this.watcher).setPreviousTrack1(lastTrackText);
                            getInfoScreen(this.watcher).setPreviousTrack2(radio.getPreviousTrackText());
							
                        }
						
                        // While playing, the elapsed and total times are refreshed and repainted
                        // on every tick.
                        if (radio.isPlaying()) {
                            getInfoScreen(this.watcher).computeY(StreamUtil.microsToSeconds(radio.getPlayback().getPosition()));
                            getInfoScreen(this.watcher).setTotalTime((int)radio.getTrackTime());
                            getInfoScreen(this.watcher).requestRepaint();

                            if (radio.playerStarted) {
                                // setTrackInfo runs only when a description is ready and the title
                                // does not yet contain the artist, so it is not repeated on every
                                // tick.
                                if (radio.descriptionReady && getInfoScreen(this.watcher).getTrackTitle().indexOf(trackInfo.artist) < 0 ) {
                                    getInfoScreen(this.watcher).setTrackInfo(trackInfo.artist, trackInfo.title);
									
                                }
                            }
                            else if (radio.paused || radio.forwarding) {
								
                                // When paused or forwarding, the status message replaces the title
                                // unless the title already contains it.
                                s = radio.statusMessage;
                                if (getInfoScreen(this.watcher).getTrackTitle().indexOf(s) < 0) {
                                    getInfoScreen(this.watcher).setTrackName(s);
									
                                }
                            }
                        }
                        else {
                            // Not playing: the status message is fetched first and used by the
                            // branches below.
                            s = radio.statusMessage;
							
                            if (radio.playerStarted) {
								
                                // Only non-live playback is handled here; for live streams this
                                // tick leaves the screen as it is.
                                if (!radio.getPlayback().live) {
									
									/*
									 * Reproduction position greater than the interval 
									 * established set the track name
									 */
									if(radio.getPlayback().getPosition() > getInterval() )   					
									{
										if ( getInfoScreen(this.watcher).getTrackTitle().indexOf(s) < 0) {
											getInfoScreen(this.watcher).setTrackName(s);
									
										}
											
									}
									else {                                        
									
										// Before the interval, the times are refreshed only while
										// the title lacks the artist.
										if (getInfoScreen(this.watcher).getTrackTitle().indexOf(trackInfo.artist) < 0) {
										
                                            getInfoScreen(this.watcher).computeY(StreamUtil.microsToSeconds(radio.getPlayback().getPosition()));
                                            getInfoScreen(this.watcher).setTotalTime((int)radio.getTrackTime());
											getInfoScreen(this.watcher).requestRepaint();
												
                                        }
									}
									                                    
                                }
                            }
							else {
								
                                // When the player has not started, a ready description with the
                                // artist missing from the title updates the elapsed time; without
                                // a description both times show zero. The screen is repainted
                                // either way.
                                if (radio.descriptionReady) {
                                    if (getInfoScreen(this.watcher).getTrackTitle().indexOf(trackInfo.artist) < 0) {
										
                                        getInfoScreen(this.watcher).computeY(StreamUtil.microsToSeconds(radio.getPlayback().getPosition()));
                                        
                                    }
                                }
                                else {
                                	getInfoScreen(this.watcher).computeY(0);
                                    getInfoScreen(this.watcher).setTotalTime(0);
									
                                }
                                getInfoScreen(this.watcher).requestRepaint();
								
                            }
                        }
                    }
                }   
				catch (Exception e) {
                    Log.logError("Watcher.start", e);
                    e.printStackTrace();
					
                }
            }
        }, 0L, 500L);
    }
    
    /**
     * True from start until stop; it says nothing about whether the task has run yet.
     */
    public final boolean isRunning() {
        if (this.timer != null) {
            return true;
			
        }
        return false;
		
    }
    
    /**
     * Does nothing when no timer exists; an exception from cancel is logged instead of thrown.
     */
    public final void stop() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
				
            }
        }
        catch (Exception ex) {
            Log.logLine("stopWatch()" + ex.getMessage());
			
        }
    }
    
    public static final RadioInfoScreen getInfoScreen(final RadioWatcher watcher) {
        return watcher.infoScreen;
    }
    
    public static final long getInterval() {
        return interval;
    }
}

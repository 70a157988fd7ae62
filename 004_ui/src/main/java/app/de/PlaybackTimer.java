/*
 * Polls the shared preview player every 800 ms and mirrors its cover, play or pause image, elapsed
 * seconds and progress percentage onto a player screen. start remembers the screen, cancels any
 * running timer and schedules a new TrackObserver that runs immediately. stop only cancels.
 * restart reschedules for the remembered screen. reset also clears the singleton, so getInstance
 * builds a new one. Each tick fetches the player registered as PLAYER in AppRegistry.
 */
package app.de;

import java.util.Timer;
import java.util.TimerTask;

public final class PlaybackTimer {

	private Timer timer1 = null;
	private static PlaybackTimer INSTANCE = null;
	private PlayerScreen2 observer = null;

	private PlaybackTimer() {
	}

	public static final PlaybackTimer getInstance() {
		if (PlaybackTimer.INSTANCE == null) {
			PlaybackTimer.INSTANCE = new PlaybackTimer();
		}
		return PlaybackTimer.INSTANCE;
	}

	/**
	 * A null timer is skipped and exceptions are ignored, so extra calls have no further effect.
	 */
	public final void cancelTimer() {
		try {
			if (timer1 != null) {
				timer1.cancel();
				timer1 = null;
			}
		} catch (Exception ex) {
		}
	}

	private final class TrackObserver extends TimerTask {

		private final PlayerScreen2 observed;

		/**
		 * Last seen media time and duration in microseconds; time and progress are redrawn only
		 * when one of them changes.
		 */
		public long Duration0 = 0;
		public long Duration1 = 0;

		TrackObserver(PlayerScreen2 observed) {
			this.observed = observed;
		}

		public final void run() {
			try {
				PreviewPlayer player = (PreviewPlayer) AppRegistry.getInstance().get("PLAYER");
				if (observed.getCover() != player.cover && player.cover != null && observed.isCoverReady()) {
					observed.setCover(player.cover);
				}
				if (player.isStarted()) {
					observed.setStatusImage(UiManager.getInstance().mainScreen.getImage("img_play.img"));
				} else {
					observed.setStatusImage(UiManager.getInstance().mainScreen.getImage("img_pause.img"));
				}
				// These two states skip the time update, but the cover and status image above are
				// still refreshed.
				if (player.getPlayerState() == 0 || player.getPlayerState() == 100) {
					return;
				}
				long dur0 = player.getMediaTime();
				long dur1 = player.getDuration();
				if (dur0 != Duration0 || dur1 != Duration1) {
					observed.markProgressSeeked();
					Duration0 = dur0;
					Duration1 = dur1;
					// fall back to a default duration when none is known
					if (ImageUtil.microsToSeconds(Duration1) <= 0) {
						Duration1 = 30000000L;
					}
					Duration1 += 1000000L;

					try {
						int playSeconds0 = ImageUtil.microsToSeconds(Duration0);
						// A zero remainder, for example at time 0, sets progress to -1 instead of
						// a percentage.
						if (ImageUtil.microsToSeconds(Duration0) % ImageUtil.microsToSeconds(Duration1) == 0) {
							observed.setProgress(-1);
						} else {
							observed.setProgress(playSeconds0 % ImageUtil.microsToSeconds(Duration1) * 100 / ImageUtil.microsToSeconds(Duration1 - 1000000L));
						}

						observed.setPosition(playSeconds0);
					} catch (ArithmeticException ex) {
					}
					observed.repaint();
				}
			} catch (Exception exception) {
				if (Debug.isDebug()) {
					Debug.logError("TrackObserver.timerStart", exception);
				}
				exception.printStackTrace();
			}
		}
	}

	public final void reset() {
		cancelTimer();
		observer = null;
		INSTANCE = null;
	}

	public final void stop() {
		cancelTimer();
	}

	public final void restart() {
		cancelTimer();
		if (observer != null) {
			start(observer);
		}
	}


	/**
	 * The screen is kept for restart, and any earlier timer is cancelled before the new one is
	 * scheduled.
	 */
	public final void start(PlayerScreen2 observer) {
		this.observer = observer;
		cancelTimer();
		timer1 = new Timer();
		timer1.scheduleAtFixedRate(new TrackObserver(observer), 0L, 800L);
	}

}

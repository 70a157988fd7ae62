/*
 * RTSP player that uses a FifoDataSource buffer and turns stream status values into selectItem
 * codes and sync requests. Most of the work happens in onStatus. Several codes it selects (-9,
 * -120, -1200, -12000 and -3) are values that Radio.handleEvent switches on.
 */
package app.ui;

import java.util.Hashtable;

public final class DataSourcePlayer extends RtspBase{

	public DataSourcePlayer(final Hashtable mediaInfo) {
		super(mediaInfo);
		this.offset = 30;
		Log2.log("DATASOURCE LORVOTRO RTSP");
	}	
	
	
	/**
	 * Status -9 ends a play: when closing or skipping, -9 is passed on; otherwise the buffer stops
	 * and the Radio's nextPending decides between stop and passing -9 on. Other values up to 5
	 * request sync -192. Higher values may first reopen a pending start, then request sync 222 for
	 * 6 to 62, or 3000 from 63.
	 */
	public final void onStatus(final long statusFlag) {
		checkProgress();

		if (statusFlag == -9) {
			this.resumeAfterSync = true;
			Log.logLine("IRTSP:IStatusFlag.PLAY_CLOSE");

			if (this.closing) {
				selectItem(-9);
				this.closing = false;
			} else if (this.skipping) {
				if (this.buffer != null) {
					this.buffer.stop();
				}
				this.skipping = false;
				selectItem(-9);
			} else {
				final Radio eg1 = (Radio) ApplicationRegistry.getInstance().find("RADIO");
				
				if (this.buffer != null) {
					this.buffer.stop();
				}

				if (!eg1.nextPending) {
					this.stop();
				} else {
					selectItem(-9);
				}
			}

		} else if (statusFlag == -888) {
			selectItem(-120);
			Log.logLine("IRTSP:-888 new audio file");
		} else if (statusFlag == -789) {
			selectItem(-1200);
		} else if (statusFlag == -12000) {
			this.selectItem(-12000);
			Log.logLine("IRTSP: can prefetch");
		} else if (statusFlag <= 5L) {
			if (!this.paused) {
				this.sendSync(-192);
			}
			if (this.ready) {
				this.selectItem(7);
				this.ready = false;
			}
		} else if (statusFlag > 5L) {
			Log.logLine(new StringBuffer().append("IRTSP:START_POINT:startPlay=").append(this.resumeAfterSync).append(":nexted=").append(this.skipping)
					.toString());
			if (this.resumeAfterSync) {
				if (!this.skipping) {
					this.selectItem(-3);
					this.open();
				}
				this.resumeAfterSync = false;
			}
			if (!this.paused) {
				if (statusFlag < 63L) {
					this.sendSync(222);
				}

				else{
					if (statusFlag >= 63L) {
						this.sendSync(3000);
					}
				}
			}
		}
	}

	public final MediaController createBuffer(final int N) {
		return new FifoDataSource( N);
	}

	
	
	/**
	 * Maps N to a size in steps. Below 15000 gives 70000; then 75000, 80000 and 85000 apply below
	 * 20000, 23000 and 27000; anything else gives 90000. For example, 15000 is not below 15000 and
	 * gives 75000.
	 */
	public final int getMdatSize(final int N) {
		int n = 0;
		if (N < 15000)
			n = 70000;
		else if(N < 20000)
			n= 75000;
		else if(N < 23000)
			n= 80000;
		else if(N < 27000)
			n= 85000;
		else
			n = 90000;
		return n;
	}

}

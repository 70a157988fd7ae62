package app.ui;

import java.util.Hashtable;

public final class DataSourcePlayer extends RtspBase{

	public DataSourcePlayer(final Hashtable mediaInfo) {
		super(mediaInfo);
		this.bufferSeconds = 30;
		Log2.log("DATASOURCE LORVOTRO RTSP");
	}	
	
	
	public final void onStatusFlag(final long statusFlag) {

		if (statusFlag == -9) {
			this.startPending = true;
			Log.log("IRTSP:IStatusFlag.PLAY_CLOSE");

			if (this.closeRequested) {
				notifyEvent(-9);
				this.closeRequested = false;
			} else if (this.nexted) {
				if (this.player != null) {
					this.player.stop();
				}
				this.nexted = false;
				notifyEvent(-9);
			} else {
				final Radio eg1 = (Radio) ApplicationRegistry.getInstance().find("RADIO");
				
				if (this.player != null) {
					this.player.stop();
				}

				if (!eg1.nextPending) {
					this.stop();
				} else {
					notifyEvent(-9);
				}
			}

		} else if (statusFlag == -888) {
			notifyEvent(-120);
			Log.log("IRTSP:-888 new audio file");
		} else if (statusFlag == -789) {
			notifyEvent(-1200);
		} else if (statusFlag == -12000) {
			this.notifyEvent(-12000);
			Log.log("IRTSP: can prefetch");
		} else if (statusFlag <= 5L) {
			if (!this.wasPaused) {
				this.setBufferTarget(-192);
			}
			if (this.prefetchRequested) {
				this.notifyEvent(7);
				this.prefetchRequested = false;
			}
		} else if (statusFlag > 5L) {
			Log.log(new StringBuffer().append("IRTSP:START_POINT:startPlay=").append(this.startPending).append(":nexted=").append(this.nexted)
					.toString());
			if (this.startPending) {
				if (!this.nexted) {
					this.notifyEvent(-3);
					this.resume();
				}
				this.startPending = false;
			}
			if (!this.wasPaused) {
				if (statusFlag < 63L) {
					this.setBufferTarget(222);
				}

				else{
					if (statusFlag >= 63L) {
						this.setBufferTarget(3000);
					}
				}
			}
		}
	}

	public final MediaController createBuffer(final int N) {
		return new FifoDataSource( N);
	}

	
	
	public final int bufferSizeFor(final int N) {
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

/*
 * Ring buffer that slows reads once more than threshold bytes have been read in total, pausing
 * each later read for waitMillis. The buffer capacity is also threshold, and while waitMillis is
 * at its initial 0, no pause happens.
 */
package app.ui;

public final class ThrottledBufferedStream extends RingBuffer
{
    public int waitMillis;
    public int threshold;

    private Object lock = new Object();

    public ThrottledBufferedStream( int threshold )
    {
        super(threshold);

        this.waitMillis = 0;
        this.threshold = threshold;
    }

    public final int read( byte[] buffer, int offset, int length )
    {
        throttle();
        return super.read(buffer, offset, length);
    }

    private void throttle()
    {
       	if(super.totalRead > threshold &&
       			waitMillis > 0)
          {
              // Nothing shown notifies lock, so each wait runs for about waitMillis; an interrupt
              // ends it early and is ignored.
              synchronized( lock )
              {
                  try
                  {
                       lock.wait(waitMillis);
                  }
                  catch( InterruptedException e )
                  {
                      //NOP
                  }
              }
          }
    }
}

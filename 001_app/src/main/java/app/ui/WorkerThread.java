/*
 * Background thread that dispatches one Event at a time through the Dispatcher and starts itself
 * in its constructor. submit stores a single pending event and wakes the thread; the loop moves it
 * into currentTask, dispatches it and then clears it.
 */
package app.ui;

public final class WorkerThread extends Thread 
{
    private volatile Event currentTask;
    private volatile Event nextTask;
    private boolean running;

    public WorkerThread()
    {        
        start();
    }

    public final void submit( Event event )
    {
    	synchronized(this)
        {
            // Only one event can wait: a second submit before the thread picks up the first
            // replaces it.
            nextTask = event;
            this.notify();
        }
    }

    public final void run()
    {
        running = true;

        while (running)
        {
             while (currentTask == null)
             {
                 synchronized (this)
                 {
                     if (nextTask != null)
                     {
                         currentTask = nextTask;
                         nextTask = null;
                     }

                     try
                     {
                         if (currentTask == null)
                            this.wait();
                     }
                     catch (Throwable th)
                     {
                         if (Log.isDebugOn())
                                 Log.logError("+ERROR+" , th);
                     }
                 }
             }

             try
             {
                 // shutdown only ends the loop once the thread wakes for another event; that event
                 // is then taken but not dispatched.
                 if (running)
                 {
                     if (currentTask != null)
                         Dispatcher.getInstance().dispatch(currentTask);
                 }
             }
             catch (Throwable th)
             {
                   if(Log.isDebugOn())
                       Log.logError("ERROR " + currentTask, th);
                   // A failing dispatch is logged in debug mode and the thread keeps running; the
                   // finally block clears currentTask so the next submission can be taken.
                   System.gc();
             }
             finally
             {
                   currentTask = null;
              }
        }
    }

    public final void shutdown()
    {
        running = false;
    }
}

package app.de;

import java.util.Vector;

public final class TaskQueue extends Broadcaster {

	private volatile boolean running = true;
	private Fetchable current;
	private Vector cancelledIds;
	public Vector pending;
	public Thread worker;

	public TaskQueue(){
		current = null;
		pending = new Vector();
		cancelledIds = new Vector();
		worker = new Thread(new TaskQueue$1(this, null));
		worker.start();
	}

	/** Appends a task to the queue unless its type has been cancelled */
	public final void enqueue(Fetchable task){
		synchronized(pending){
			if (!cancelledIds.contains(new Integer(task.getType2()))){
				pending.addElement(task);
				pending.notifyAll();
			} else {
				task.cancel();
				task.notifyResultWithoutType(null, -5, null);
			}
		}
	}
	
	/** Fetch next task to be executed. 
	 *      Blocks waiting for a task to enter the queue.
	 *  @return next task to be performed by <code>Worker.run()</code>
	 */
	public final Fetchable take(){
		Fetchable task = null;
		synchronized(pending){
			while (Thread.currentThread().isAlive() && pending.isEmpty()){
				try {
					pending.wait();
				} catch (InterruptedException ie){
					logError("Worker Thread ",ie);
				}
			}

			if (!pending.isEmpty()){
				task = (Fetchable)pending.elementAt(0);
				pending.removeElementAt(0);
			}
		}
		return task;
	}

	/** Cancels the running task if any */
	public final void cancelCurrent(){
		if (current != null){
			current.cancel();
			current = null;
		}
	}

	/** Cancels the running task and empties the waiting queue */
	public final void cancelAll(){
		cancelCurrent();
		clearPending();
	}

	/** Empties the waiting queue */
	private void clearPending(){
		synchronized(pending){
			pending.removeAllElements();
		}
	}

	/** Stops the worker; pushes an empty task if the queue is empty to wake the blocked worker thread */
	public final void stop(){
		cancelCurrent();
		running = false;
		if (pending.isEmpty()){
			enqueue(new NullProgressListener()); 
		}
	}

	/** Cancels the running and waiting tasks and rejects further tasks of the given type */
	public final void cancelId(int id){
		if (id != 0){
			cancelCurrent();
			synchronized (cancelledIds){
				cancelledIds.addElement(new Integer(id));
			}
			clearPending();
		}
	}

	/** Accepts tasks of the given type again */
	public final void uncancelId(int id){
		synchronized (cancelledIds){
			if (cancelledIds.contains(new Integer(id))){
				cancelledIds.removeElement(new Integer(id));
			}
		}
	}

	public static final boolean isRunning(TaskQueue q){
		return q.running;
	}

	public static final Fetchable setCurrent(TaskQueue q, Fetchable task){
		return q.current = task;
	}

	public static final String buildErrorMessage(TaskQueue q,Throwable t, Object obj){
		return q.describeError(t,obj);
	}

	public static final void logError(TaskQueue q,String msg,ErrorInfo info){
		q.notifyError(msg, info);
	}
}

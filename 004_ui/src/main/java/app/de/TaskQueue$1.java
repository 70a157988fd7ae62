/*
 * Runs on the queue's worker thread. While the queue is running, it blocks in take for the next
 * task, records the task as current, executes it and clears it. A thrown failure is reported to
 * the queue's error listeners, and a failed network task is notified with code -2.
 */
package app.de;

/**
 * Worker loop: takes queued tasks and executes them while the queue is running.
 */
public final class TaskQueue$1 implements Runnable {

	private final TaskQueue queue;

	public final void run(){
		while (TaskQueue.isRunning(this.queue) && Thread.currentThread().isAlive()){
			Fetchable task = queue.take();
			TaskQueue.setCurrent(queue, task);
			if (task != null){
				try {
					task.execute();
					TaskQueue.setCurrent(queue, null);
				} catch (Throwable t){
					TaskQueue.logError(queue, "Worker.run() ", new ErrorInfo(this, t, TaskQueue.buildErrorMessage(queue, t, null)));
					t.printStackTrace();
					if (task instanceof NetworkTask){
						((NetworkTask)task).notifyResult(null, -2, "", null);
					}
				}
			}
		}
	}

	private TaskQueue$1(TaskQueue queue){
		this.queue = queue;
	}

	public TaskQueue$1(TaskQueue queue, TaskQueue$2 unused){
		this(queue);
	}

}

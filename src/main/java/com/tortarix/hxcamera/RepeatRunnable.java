/*
 * Runs its RepeatTask's task once and posts itself again after intervalMs, but only while the task
 * is running and set.
 */
package com.tortarix.hxcamera;

class RepeatRunnable implements Runnable{

	final RepeatTask task;
	RepeatRunnable(RepeatTask repeatTask) {
		task = repeatTask;
	}

	@Override
	public void run() {
		if (task.running && task.task != null){
			task.task.run();
			task.handler.postDelayed(task.tick, task.intervalMs);
		}

	}

}

/*
 * Repeats a Runnable every intervalMs on a Handler bound to the constructing thread's Looper;
 * start posts the first run one interval later, and stop removes any pending run.
 */
package com.tortarix.hxcamera;

import android.os.Handler;

public class RepeatTask {
	int intervalMs;
	Handler handler;
	Runnable task;
	Runnable tick;
	boolean running;

	public RepeatTask(int intervalMs, Runnable task){
		this.intervalMs = intervalMs;
		setTask(task);
		handler = new Handler();
	}


	public void start(){
		if (!running){
			handler.postDelayed(tick, intervalMs);
			running = true;			
		}
	}
	public void setTask(Runnable run){
		if (run != null){
			task = run;
			tick = new RepeatRunnable(this);
		}
	}

	public void stop() {
		handler.removeCallbacks(tick);
		running = false;
	}
}

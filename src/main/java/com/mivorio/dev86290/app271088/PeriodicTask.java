/*
 * Holds a task, a 500 ms interval and a Handler for repeating the task. The PeriodicTaskRunner
 * made here runs the task and posts itself again.
 */
package com.mivorio.dev86290.app271088;

import android.os.Handler;

/*
    Periodic task wrapper
 */
public final class PeriodicTask {
    /*
        Member vars
     */
    int intervalMs;
    Handler handler;
    Runnable repeatTask;
    Runnable task;
    boolean running;

    /*
        Constructor
     */
    public PeriodicTask(Runnable task) {
        this.intervalMs = 500;

        if (task != null) {
            this.task = task;
            this.repeatTask = new PeriodicTaskRunner(this);
        }

        // The Handler binds to the constructing thread's looper, so the repeats run on that
        // thread.
        this.handler = new Handler();
    }
}

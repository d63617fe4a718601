/*
 * Runs the owner's task once, then posts itself again on the owner's handler after intervalMs. It
 * stops once owner.task is null.
 */
package com.mivorio.dev86290.app271088;

final class PeriodicTaskRunner implements Runnable {
    final PeriodicTask owner;


    PeriodicTaskRunner(PeriodicTask owner) {
        this.owner = owner;
    }


    @Override
    public final void run() {
        if (null != owner.task) {
            owner.task.run();
            owner.handler.postDelayed(owner.repeatTask, owner.intervalMs);
        }
    }
}

/*
 * Runs a LoadTask's load on its own thread and records loading, done or failed in the task's state
 * field so other code can poll it.
 */
package com.fenrivio.game1110;

final class LoadThread extends Thread {
    private LoadTask owner;

    LoadThread(LoadTask task) {
        owner = task;
    }

    public final void run() {
        // state: 0 = loading, 1 = done, 2 = failed
        owner.state = 0;
        try {
            LoadTask.load(owner.source.getName(owner.key), owner.source.getValue(owner.key));
            owner.state = 1;
        } catch (Exception e) {
            e.printStackTrace();
            owner.state = 2;
        }
    }
}

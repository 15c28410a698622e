/*
 * Watches one task on its own thread: it checks about once a second while the task is active and
 * counts sleeps as elapsed time. Once the count reaches the task's end prompt timeout, it marks
 * the task timed out, cancels it and reports the timeout through the owner's event dispatcher.
 */
package com.elrorio.inet.telnet;

class TelnetTask$TelnetTaskActiveMonitor extends Thread {
    private TelnetTask task = null;
    /**
     * The task whose event dispatcher announces the timeout, which may differ from the task being
     * watched.
     */
    final TelnetTask owner;

    public TelnetTask$TelnetTaskActiveMonitor(TelnetTask owner, TelnetTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        long elapsed = 0L;

        while(this.task != null && this.task.isActive()) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }

            // Time is counted per sleep, not read from a clock; with a 2500 ms timeout the third
            // pass, at 3000 ms, is the first to fire.
            elapsed += 1000L;
            if (elapsed >= this.task.getEndPromptTimeout()) {
                try {
                    TelnetTask.setTimedOut(this.task, true);
                    this.task.cancel();
                    TelnetTask.getEventDispatcher(this.owner).fireTaskTimeout(this.task);
                } catch (NullPointerException e) {
                }
            }
        }

    }
}

package com.elrorio.inet.ssh;

import com.elrorio.util.Checks;

import java.io.OutputStream;
import java.util.LinkedList;

/**
 * Runs a queue of {@link SshTask}s over an {@link Ssh} client, one at a time: it activates the first task
 * once the client is connected, hands every received character to the active task, and activates the next
 * task when the active one ends (completed, cancelled, failed or timed out). A task is activated with the
 * text received since the previous task ended, which may already end with its start prompt.
 */
public class SshScript implements SshListener, SshTask.Listener {

    private final Ssh ssh;
    private final LinkedList<SshTask> tasks = new LinkedList<SshTask>();
    private SshTask activeTask;
    private StringBuilder received = new StringBuilder();

    public SshScript(Ssh ssh) {
        Checks.notNull(ssh);
        this.ssh = ssh;
        ssh.addSshListener(this);
    }

    public synchronized void addTask(SshTask task) {
        Checks.notNull(task);
        tasks.addLast(task);
        activateNext();
    }

    /** Drops the queued tasks; the active one runs on but starts no other. */
    public synchronized void clear() {
        tasks.clear();
        activeTask = null;
    }

    @Override
    public void connected(SshConnectedEvent event) {
        synchronized (this) {
            activateNext();
        }
    }

    @Override
    public void dataReceived(SshDataReceivedEvent event) {
        SshTask task;
        synchronized (this) {
            task = activeTask;
            if (task == null) {
                received.append(event.getDataChar());
                return;
            }
        }
        // outside the script's lock: a task calls back into the script while it holds its own lock
        task.onData(event.getDataChar());
    }

    @Override
    public void disconnected(SshDisconnectedEvent event) {
    }

    @Override
    public synchronized void onTaskCompleted(SshTask task) {
        taskEnded(task);
    }

    @Override
    public synchronized void onTaskCancelled(SshTask task) {
        taskEnded(task);
    }

    @Override
    public synchronized void onTaskError(SshTask task, Exception exc) {
        taskEnded(task);
    }

    @Override
    public synchronized void onTaskTimeout(SshTask task) {
        taskEnded(task);
    }

    private void taskEnded(SshTask task) {
        if (task != activeTask) {
            return;
        }
        activeTask = null;
        received = new StringBuilder(task.getResponse());
        activateNext();
    }

    private void activateNext() {
        OutputStream output = ssh.getOutputStream();
        if (activeTask != null || tasks.isEmpty() || output == null) {
            return;
        }
        activeTask = tasks.removeFirst();
        String lastReceived = received.toString();
        received = new StringBuilder();
        activeTask.activate(this, output, lastReceived, null);
    }
}

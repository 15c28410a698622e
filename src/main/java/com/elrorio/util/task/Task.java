package com.elrorio.util.task;

/**
 * Runnable that provides state introspection methods.
 */

public interface Task extends Runnable
{

    boolean isRunning();

    /**
     * return true if the task has stopped.
     *
     * @return true or false.
     */
    boolean isStopped();

    void pause();
}

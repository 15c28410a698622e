package com.elrorio.util.task;

import com.elrorio.util.StateMonitor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base implementation of Task.
 * {@link #awaitStop()} blocks until this task instance has stopped execution or has been paused, or the waiting thread is interrupted.
 */
public abstract class AbstractTask implements Task
{

    protected final String name;
    protected final StateMonitor monitor;
    protected final StateMonitor pauseState;
    protected final Logger logger;
    protected volatile TaskListener listener;

    protected AbstractTask(String name)
    {
        this.name = name;
        monitor = new StateMonitor( false );
        pauseState = new StateMonitor( false );
        logger = Logger.getLogger( "" );
    }

    protected AbstractTask()
    {
        this( "" );
    }

    public String getName()
    {
        return name;
    }

    public TaskListener getListener()
    {
        return listener;
    }

    public void setListener(TaskListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean isRunning()
    {
        return monitor.isTrue();
    }

    public boolean waitRunning(long timeout)
    {
        return monitor.waitTrue( timeout );
    }

    public void markStarted()
    {
        monitor.setState( true );
    }

    @Override
    public boolean isStopped()
    {
        return monitor.isFalse();
    }

    public boolean waitStopped(long timeout)
    {
        return monitor.waitFalse( timeout );
    }

    public void markStopped()
    {
        monitor.setState( false );
    }



    /**
     * Waits until the task has stopped or has been paused, or the waiting thread is interrupted.
     *
     * @throws TaskException if the task is paused when the wait ends
     */
    public void awaitStop() throws TaskException
    {
        synchronized(monitor)
        {
            while (!isStopped() && !isPaused())
            {
                try
                {
                    monitor.wait(100);
                }
                catch (Exception e)
                {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (isPaused()) throw new TaskException();
        }
    }



    @Override
    public void pause()
    {
        pauseState.setState( true );
    }

    public boolean isPaused()
    {
        return pauseState.isTrue();
    }

    public void resume()
    {
        pauseState.setState( false );
    }

    /**
     * template method for Runnable implementation. notifications to listeners are ordered as follows:
     * <ul>
     * <li>{@link #notifyStarted()}</li>
     * <li>{@link #notifyError(Throwable)} (Optional)</li>
     * <li>{@link #notifyStopped()}</li>
     * </ul>
     */
    @Override
    public synchronized void run()
    {
        monitor.setState( true );
        try
        {
            onStart();
            notifyStarted();
            doWork();
        }
        catch (Throwable e)
        {
            logError( e );
            onError( e );
            notifyError( e );
        }
        finally
        {
            onCleanup();
            monitor.setState( false );
            notifyStopped();
        }
    }

    /**
     * perform actual task.
     * This method should not catch Throwable or Exception. Instead throw whatever exception occurred during task execution.
     * 
     * @throws Exception any exception thrown during task work
     */
    protected abstract void doWork() throws Exception;

    /**
     * callback invoked just before task work takes place.
     */
    protected void onStart()
    {
    }

    /**
     * callback invoked if an error occurs during task execution.
     * @param t the throwable instance thrown during task execution
     */
    protected void onError(Throwable t)
    {
    }

    /**
     * callback invoked just before notifyStopped is invoked.
     */
    protected void onCleanup()
    {
    }

    protected void notifyStarted()
    {
        TaskListener listener = this.listener;
        if (listener == null) return;
        listener.taskStarted( this );
    }

    protected void notifyError(Throwable e)
    {
        TaskListener listener = this.listener;
        if (listener == null) return;
        listener.taskFailed( this, e );
    }

    protected void notifyStopped()
    {
        TaskListener listener = this.listener;
        if (listener == null) return;
        listener.taskStopped( this );
    }

    protected void logError(Throwable t)
    {
        if (!logger.isLoggable( Level.FINE )) return;
        logger.log( Level.FINE, "", t );
    }
}

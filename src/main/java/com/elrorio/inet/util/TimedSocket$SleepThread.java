/*
 * A one-shot timer thread: run sleeps for the delay and then sets the volatile stop flag, whether
 * the sleep ends normally or by interrupt, while setStop(true) ends the wait early by interrupting
 * the sleep unless TimedSocket.disabled is set.
 */
package com.elrorio.inet.util;

class TimedSocket$SleepThread extends Thread
{
    /**
     * Volatile because another thread polls it through getStop while run or setStop writes it.
     */
    private volatile boolean stop  = false;
    private long    delay = 0;

    TimedSocket$SleepThread(boolean stop, long delay)
    {
        super();

        this.stop  = stop;
        this.delay = delay;
    }

    public void setStop(boolean stop)
    {
        this.stop = stop;
        if (!TimedSocket.disabled && stop)
            try { interrupt (); } catch (Exception x) { /* do nothing */ }
    }

    public boolean getStop()
    {
        return this.stop;
    }

    public long getDelay()
    {
        return delay;
    }

    public void setDelay(long delay)
    {
        this.delay = delay;
    }

    public void run()
    {
        try
        {
            // An interrupt from setStop lands in the catch, which marks the timer stopped just as
            // a normal finish does.
            sleep (delay);
            stop = true;
        }
        catch (InterruptedException ex)
        {
            stop = true;
        }
    }
}

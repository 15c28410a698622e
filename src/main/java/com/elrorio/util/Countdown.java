/*
 * A one-shot timer whose deadline is fixed when it is constructed. await blocks the calling thread
 * in a sleep loop until the deadline passes or cancel is called. cancel sets a volatile flag and
 * interrupts the thread that await recorded in waiter. The static block builds the message that is
 * passed to the duration check.
 */
package com.elrorio.util;

public class Countdown {
    /**
     * Built once at class load: each character is XORed with a key picked by its index modulo 5.
     */
    private final static String message;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }

    private final long duration;
    private final long deadline;
    private volatile boolean cancelled;
    private volatile Thread waiter;


    public Countdown(long duration) {
        Preconditions.checkMinimum(duration, 0L, message);

        this.duration	= duration;
        // The clock starts here, not in await: a duration of 500 created at time T gives a
        // deadline of T+500, and getRemaining goes negative once that time has passed.
        this.deadline	= System.currentTimeMillis() + this.duration;
    }

    public long getDuration() {
        return duration;
    }

    public long getRemaining() {
        return deadline - System.currentTimeMillis();
    }

    public boolean isExpired() {
        // The comparison is strict, so at exactly the deadline this is still false and await loops
        // once more with a zero sleep.
        return System.currentTimeMillis() > deadline;
    }

    public void cancel() {
        cancelled = true;

        // Reads the volatile field once so the null check and the interrupt act on the same
        // thread, even if await clears the field in between.
        Thread waiter = this.waiter;
        if (waiter == null) return;
        waiter.interrupt();
    }

    public synchronized void await() {
        waiter = Thread.currentThread();
        for (;;) {
            if (isExpired()) break;
            if (cancelled) break;

            long ms = getRemaining();
            try {
                // Negative remaining time is clamped to zero because Thread.sleep rejects negative
                // values.
                Thread.sleep(ms > 0 ? ms : 0);
            } catch (InterruptedException e) {
                // An interrupt caused by cancel loops back to the flag check and exits; any other
                // interrupt restores the thread's interrupt status and stops waiting.
                if (cancelled) continue;
                Thread.currentThread().interrupt();
                break;
            }
        }
        waiter = null;
    }
}

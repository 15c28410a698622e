/*
 * Checks that Countdown.cancel after await has returned leaves the caller's interrupt flag clear.
 */
package com.elrorio.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CountdownTest {

    @Test
    public void cancelAfterAwaitReturnedDoesNotInterruptTheFormerWaiter() {
        Countdown countdown = new Countdown(1);
        countdown.await();
        countdown.cancel();
        assertFalse(Thread.interrupted());
    }
}

/*
 * Checks that calling stop before run leaves the indicator stopped, so run returns instead of
 * looping.
 */
package com.elrorio.util.console;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ProgressIndicatorTest {

    /**
     * If run ignored the earlier stop it would keep printing, and the 2000 ms timeout would fail
     * the test.
     */
    @Test(timeout = 2000)
    public void stopBeforeRunBeginsIsKept() {
        ProgressIndicator indicator = new ProgressIndicator(new PrintStream(new ByteArrayOutputStream()), ".");
        indicator.stop();
        indicator.run();
    }
}

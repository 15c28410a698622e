/*
 * Drives Console with a StringReader for input and a discarded PrintStream for output. The tests
 * cover option prompting while the static ProgressIndicator.enabled flag is on, and reading from
 * the console's own reader rather than System.in. Both tests restore the global state they change.
 */
package com.elrorio.util.console;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Test;

public class ConsoleTest {

    /**
     * Output goes to an in-memory buffer nobody reads, so prompts don't show up in the test log.
     */
    private static Console console(String input) {
        return new Console(new StringReader(input), new PrintStream(new ByteArrayOutputStream()));
    }

    @Test
    public void promptForOptionTakesAValidAnswerWhileTheIndicatorFlagIsSet() throws IOException {
        // The flag is static and shared by every test, so it is reset in the finally block even if
        // the assertion fails.
        ProgressIndicator.enabled = true;
        try {
            // The typed answer "yes" matches the option "YES" even though the case differs, and
            // the test expects the typed text back.
            assertEquals("yes", console("yes\n").promptForOption("? ", "YES", "no"));
        } finally {
            ProgressIndicator.enabled = false;
        }
    }

    @Test
    public void readUntilReadsTheConsolesOwnReader() throws IOException {
        InputStream stdin = System.in;
        // With an empty System.in, a read that went there would hit end of input at once rather
        // than block, so the assertion below shows the console's own reader was used.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try {
            Console console = console("skip;rest\n");
            console.readUntil(';');
            // readUntil consumed "skip;" including the ';', so the next line starts at "rest".
            assertEquals("rest", console.readLine());
        } finally {
            System.setIn(stdin);
        }
    }
}

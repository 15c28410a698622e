package com.elrorio.sscl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.telnet.TelnetSession;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Runs examples/connect.ssc against the telnet peer of .ci/run (127.0.0.1:23).
 */
public class SSCLTest {

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test(timeout = 30000)
    public void scriptConnectsWaitsAndDisconnects() throws Exception {
        SSCL sscl = new SSCL();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sscl.setDebugStream(new PrintStream(out, true));
        // The host option's name is an empty hidden string, so the host is set on the session
        // directly, as SSCL's command line would.
        TelnetSshSession visitor = (TelnetSshSession) field(sscl, "visitor");
        visitor.setHost("127.0.0.1");

        sscl.execute(new File("examples/connect.ssc"));

        // The peer's login prompt reached the session's output, so it was connected ...
        assertTrue(out.toString(), out.toString().contains("login"));
        // ... and disconnect closed it.
        try {
            ((TelnetSession) field(visitor, "session")).sendRaw("x");
            fail("still open");
        } catch (IOException expected) {
        }
    }

    @Test
    public void logPathInANewDirectoryCreatesTheFile() throws Exception {
        File log = new File(Files.createTempDirectory("sscl").toFile(), "new/dir/sscl.log");
        TelnetSshSession visitor = new TelnetSshSession();
        visitor.setLogPath(log.getPath());
        visitor.printLine("logged");
        visitor.closeDebugStream();
        assertTrue(log.isFile() && log.length() > 0);
    }
}

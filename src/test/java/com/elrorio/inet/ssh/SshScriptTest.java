/*
 * Drives SshScript by handing it received data one character at a time through dataReceived.
 * FedSsh keeps everything the tasks write and calls the registered listener's connected when
 * connect() is called. The tests check several things. A task writes its command once its start
 * prompt has arrived, and it completes when its end prompt matches. An end-prompt timeout ends a
 * task and starts the next one. SshSession.sendWait turns a failed flush into an SshException.
 * FedSsh is built by Unsafe.allocateInstance, so none of its constructors run.
 */
package com.elrorio.inet.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

import sun.misc.Unsafe;

/**
 * SshScript running SshTasks over data the test feeds. No SshParameters can be made (its class
 * initialisation stops in KeyPairAssembler), so the Ssh here is a stand-in made without a constructor.
 */
public class SshScriptTest {

    private final FedSsh ssh = FedSsh.create();
    /**
     * JUnit makes a new instance for each test method, so every test gets its own FedSsh and
     * SshScript.
     */
    private final SshScript script = new SshScript(ssh);

    @Test
    public void runsTwoTasksOverTheReceivedData() {
        SshTask first = new SshTask("$ ", "echo one", "$ ");
        // With regex matching on, (?s) lets .* span the line breaks. The end prompt then matches
        // only once "two", whitespace and "$ " end the received text, not at the first "$ ".
        SshTask second = new SshTask("$ ", "echo two", "(?s).*two\\s+\\$ ");
        second.setEndPromptRegex(true);
        script.addTask(first);
        script.addTask(second);
        ssh.connect();
        feed("Last login: today\r\n");
        // The login line holds no "$ ", so no command has been written yet.
        assertEquals("", ssh.sent());
        feed("$ ");
        assertEquals("echo one\n", ssh.sent());
        feed("echo one\r\none\r\n$ ");
        assertTrue(first.isComplete());
        assertEquals("echo one\r\none\r\n$ ", first.getResponse());
        // the second task finds its start prompt at the end of the first one's response
        assertEquals("echo one\necho two\n", ssh.sent());
        feed("echo two\r\ntwo\r\n$ ");
        assertTrue(second.isComplete());
        assertEquals("echo two\r\ntwo\r\n$ ", second.getResponse());
    }

    @Test
    public void timeoutEndsTheTaskAndStartsTheNext() throws Exception {
        ssh.connect();
        // A null start prompt lets the command go out at once: "sleep 60" is written although the
        // fed data never shows a prompt.
        SshTask slow = new SshTask(null, "sleep 60", "$ ");
        // None of the fed data before the next task holds "$ ", so only this timeout can end the
        // slow task.
        slow.setEndPromptTimeout(200);
        SshTask next = new SshTask(null, "echo next", "$ ");
        // The expected output shows "\r" ending this command where the other commands end with
        // "\n".
        next.setTerminator("\r");
        script.addTask(slow);
        script.addTask(next);
        feed("sleep 60\r\n");
        // the next task is running before its command is written: wait for both
        for (int i = 0; i < 50 && !(next.isRunning() && ssh.sent().endsWith("\r")); i++) {
            Thread.sleep(100);
        }
        assertTrue(slow.isTimedOut());
        assertEquals("sleep 60\necho next\r", ssh.sent());
        feed("next\r\n$ ");
        assertTrue(next.isComplete());
        // The response holds only what arrived after the task started, not the earlier echo of
        // "sleep 60".
        assertEquals("next\r\n$ ", next.getResponse());
    }

    @Test
    public void sendWaitReportsACommandThatCouldNotBeWritten() {
        // The output is set without calling connect(), so sendWait writes here, and its flush
        // throws.
        ssh.output = new ByteArrayOutputStream() {
            @Override
            public void flush() throws IOException {
                throw new IOException("broken pipe");
            }
        };
        ssh.setDebugStream(System.out);
        SshSession session = new SshSession(ssh, "$ ", false, 20, "\n", null, 10);
        try {
            session.sendWait("ls", "$ ", 1000);
            fail("a command that was never sent gave a response");
        } catch (SshException expected) {
            // The IOException's message is carried over unchanged as the SshException's message.
            assertEquals("broken pipe", expected.getMessage());
        }
    }

    private void feed(String data) {
        for (char c : data.toCharArray()) {
            // Each character becomes one event, the same way the script receives data from the
            // client.
            script.dataReceived(new SshDataReceivedEvent(ssh, c));
        }
    }

    /** Keeps what the tasks write; connect() tells the script, as the real client does once the shell runs. */
    static class FedSsh extends Ssh {

        private ByteArrayOutputStream output;
        private SshListener listener;

        private FedSsh() {
            // create() never calls this constructor, so super(null) does not run and every field,
            // including those declared in Ssh, starts at its default value.
            super(null);
        }

        static FedSsh create() {
            try {
                // The private static field theUnsafe is read by reflection, because
                // Unsafe.getUnsafe refuses callers from application code.
                Field field = Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                // allocateInstance builds the object without running any constructor.
                return (FedSsh) ((Unsafe) field.get(null)).allocateInstance(FedSsh.class);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void connect() {
            // A fresh stream on each connect drops whatever was written before. listener must
            // already have been set through addSshListener, or this call fails.
            output = new ByteArrayOutputStream();
            listener.connected(new SshConnectedEvent(this, "127.0.0.1", 22));
        }

        @Override
        public void addSshListener(SshListener listener) {
            this.listener = listener;
        }

        @Override
        public void removeSshListener(SshListener listener) {
        }

        @Override
        public OutputStream getOutputStream() {
            return output;
        }

        String sent() {
            // output is null until connect() runs or a test sets it, and the bytes are decoded
            // with the platform's default charset.
            return output.toString();
        }
    }
}

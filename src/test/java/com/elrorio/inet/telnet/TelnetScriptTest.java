/*
 * Runs a two-task TelnetScript against a loopback ServerSocket that the test thread drives as the
 * peer. The peer sends prompts, reads each command the tasks send and answers it. The test then
 * checks the listener events' order and each task's captured response.
 */
package com.elrorio.inet.telnet;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TelnetScriptTest {

    @Test(timeout = 20000)
    public void runsTasksInOrderAndFiresStartAndEnd() throws Exception {
        // Port 0 picks a free port; bound to loopback with a backlog of 1.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Telnet telnet = new Telnet("127.0.0.1", server.getLocalPort());
            TelnetScript script = new TelnetScript(telnet);
            // A thread-safe list, since the test thread polls its size while events are added from
            // the script's side.
            List<String> events = new CopyOnWriteArrayList<>();
            script.addTelnetScriptListener(new TelnetScriptListener() {
                public void taskStart(TelnetTaskStartEvent e) { events.add("start " + e.getTask().getName()); }
                public void taskTimeout(TelnetTaskTimeoutEvent e) { events.add("timeout " + e.getTask().getName()); }
                public void taskEnd(TelnetTaskEndEvent e) { events.add("end " + e.getTask().getName()); }
                public void taskFailed(TelnetTaskFailedEvent e) { events.add("failed " + e.getTask().getName()); }
            });
            // the second task's start prompt is the first one's end prompt, already received
            TelnetTask first = new TelnetTask("first", "A> ", "one", "B> ");
            // The arguments line up as name, start prompt, command and end prompt, as the comment
            // above shows.
            TelnetTask second = new TelnetTask("second", "B> ", "two", "B> ");
            script.addTask(first);
            script.addTask(second);
            // The connection waits in the backlog until accept takes it.
            telnet.connect();
            try (Socket peer = server.accept()) {
                OutputStream out = peer.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
                // Text before "A> " checks that the prompt is found after other output; readLine
                // then takes the command "one" up to its line end.
                out.write("hello A> ".getBytes());
                assertEquals("one", in.readLine());
                // This reply ends with "B> ", which ends the first task and is also the second
                // task's start prompt.
                out.write("1\r\nB> ".getBytes());
                assertEquals("two", in.readLine());
                out.write("2\r\nB> ".getBytes());
                // the task completes before its end event is fired, so wait for the event too
                while (!script.isComplete() || events.size() < 4)
                    Thread.sleep(50);
            } finally {
                // In finally, so the connection is closed even when an assertion fails.
                telnet.disconnect();
            }
            assertEquals("[start first, end first, start second, end second]", events.toString());
            // The first response is everything after the command, up to and including the end
            // prompt.
            assertEquals("1\r\nB> ", first.getResponse());
            // Only the start of the second response is fixed here.
            assertTrue(second.getResponse().startsWith("2\r\n"));
        }
    }
}

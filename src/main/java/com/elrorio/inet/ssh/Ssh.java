/*
 * Keeps one shell session at a time. Under the object's lock, connect opens the session through
 * SshConnections and asks for a session channel, a vt100 pseudo-terminal whose ECHO mode follows
 * the echo flag, and a shell. It then wraps the channel in an input stream and a buffered output
 * stream. A non-null channel marks the connected state, and close clears all three session fields
 * together. Events fire outside that lock, and a daemon ShellReader thread streams characters to
 * the listeners and calls disconnect when input ends.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.protocol.v2.connection.SessionChannelConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Checks;
import com.elrorio.util.logging.SwitchableLogger;
import com.elrorio.util.port.channel.ChannelInputStream;
import com.elrorio.util.port.channel.ChannelOutputStream;
import com.elrorio.util.port.channel.TimeoutException;

import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An interactive SSH shell: connects and authenticates as the parameters say, opens a session channel with
 * a pseudo-terminal and a shell, and tells its listeners each character the host sends.
 */
public class Ssh {

    /** The pty-req terminal type and size. */
    private static final String TERMINAL = "vt100";
    /**
     * Sent with pixel width and height of 0 in the pty-req.
     */
    private static final int TERMINAL_COLUMNS = 80;
    private static final int TERMINAL_ROWS = 24;
    /** The ECHO opcode of the encoded terminal modes (RFC 4254 section 8). */
    private static final int ECHO_MODE = 53;

    private final SshParameters parameters;
    private final SshConfiguration configuration;
    private final Logger logger;
    /**
     * Vector is synchronized, so listeners can be added and removed from any thread while fire
     * works on a snapshot.
     */
    private final Vector<SshListener> listeners = new Vector<SshListener>();
    /**
     * Read only inside connect, through terminalModes, so a change reaches the host on the next
     * connect.
     */
    private boolean echo = true;
    private boolean debug;
    private PrintStream debugStream = System.out;
    /**
     * Guarded by this; channel non-null means connected, and close resets all three fields to
     * null.
     */
    private SessionConnection sessionConnection;
    private SessionChannelConnection channel;
    private OutputStream output;

    public Ssh(SshParameters parameters, SshConfiguration configuration) {
        Checks.notNull(parameters);
        this.parameters = new SshParameters(parameters);
        Checks.notNull(configuration);
        this.configuration = configuration;
        this.logger = SwitchableLogger.forConsole(Level.OFF);
    }

    public Ssh(SshParameters parameters) {
        this(parameters, SshConfiguration.defaultConfiguration());
    }

    /** Returns once the shell runs; the data the host sends then reaches the listeners. */
    public void connect() throws SshException {
        InputStream input;
        synchronized (this) {
            // A second connect while connected returns without opening another session or firing
            // another event.
            if (channel != null) {
                return;
            }
            try {
                sessionConnection = SshConnections.connect(SshConnections.rawConnector(parameters), SshConnections.authentication(parameters),
                        parameters, configuration, logger);
                channel = sessionConnection.openSessionChannel(false);
                channel.pseudoTerminal(TERMINAL, TERMINAL_COLUMNS, TERMINAL_ROWS, 0, 0, terminalModes(), true);
                channel.shell(true);
            } catch (Exception e) {
                // Closing whatever was opened leaves channel null, so a later connect can start
                // again from scratch.
                close();
                throw SshException.wrap(e);
            }
            input = new ChannelInputStream(channel);
            // Writes are buffered, so bytes reach the shell only when the caller flushes or the
            // buffer fills.
            output = new BufferedOutputStream(new ChannelOutputStream(channel));
        }
        // Fired before the reader starts, so listeners see connected before the first data event.
        fire(new SshConnectedEvent(this, parameters.getHostname(), parameters.getPort()));
        Thread reader = new Thread(new ShellReader(input));
        // A daemon thread does not keep the JVM alive when only the shell is still open.
        reader.setDaemon(true);
        reader.start();
    }

    public void disconnect() {
        synchronized (this) {
            // The guard makes repeated calls harmless: when the reader's finally calls disconnect
            // after a user disconnect, it returns here without firing a second event.
            if (channel == null) {
                return;
            }
            close();
        }
        fire(new SshDisconnectedEvent(this, parameters.getHostname(), parameters.getPort()));
    }

    /**
     * Null before connect and after disconnect.
     */
    public synchronized OutputStream getOutputStream() {
        return output;
    }

    public void addSshListener(SshListener listener) {
        // Vector allows duplicates, so a listener added twice is called twice; removeSshListener
        // removes only the first occurrence.
        listeners.addElement(listener);
    }

    public void removeSshListener(SshListener listener) {
        listeners.removeElement(listener);
    }

    /** Whether the pseudo-terminal echoes what is sent (its ECHO mode); takes effect on connect. */
    public synchronized boolean getEcho() {
        return echo;
    }

    public synchronized void setEcho(boolean echo) {
        this.echo = echo;
    }

    public synchronized boolean getDebug() {
        return debug;
    }

    public synchronized void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized PrintStream getDebugStream() {
        return debugStream;
    }

    public synchronized void setDebugStream(PrintStream debugStream) {
        Checks.notNull(debugStream);
        this.debugStream = debugStream;
    }

    /** Sets the connect timeout in milliseconds. */
    public synchronized void setTimeout(int timeout) {
        // Only the next connect picks this up, because rawConnector reads the timeout when it
        // builds the route.
        parameters.setConnectionTimeout(timeout);
    }

    private List<TerminalMode> terminalModes() {
        // A single mode entry: opcode 53 with value 1 when echo is on, 0 when it is off.
        return Collections.singletonList(new TerminalMode(ECHO_MODE, echo ? 1 : 0));
    }

    /**
     * Callers hold the lock; the channel closes before the session it runs on.
     */
    private void close() {
        if (channel != null) {
            channel.close();
        }
        if (sessionConnection != null) {
            sessionConnection.close();
        }
        channel = null;
        sessionConnection = null;
        output = null;
    }

    private void fire(SshEvent event) {
        Vector<SshListener> list;
        synchronized (listeners) {
            // The copy lets listeners add or remove listeners during dispatch without touching the
            // list being iterated.
            list = new Vector<SshListener>(listeners);
        }
        for (SshListener listener : list) {
            // Each event calls the listener method for its own type.
            event.accept(listener);
        }
    }

    /** Decodes what the host sends and fires one event per character; ends with a disconnect. */
    private class ShellReader implements Runnable {

        private final InputStream channelInput;

        ShellReader(InputStream channelInput) {
            this.channelInput = channelInput;
        }

        @Override
        public void run() {
            try {
                // InputStreamReader decodes with the platform default charset; the wrapper retries
                // on TimeoutException, so a read timeout on a quiet channel does not end the
                // shell.
                Reader reader = new InputStreamReader(new FilterInputStream(channelInput) {
                    @Override
                    public int read(byte[] buffer, int offset, int length) throws IOException {
                        while (true) {
                            try {
                                return super.read(buffer, offset, length);
                            } catch (TimeoutException e) {
                                // an idle shell is no error: read on
                            }
                        }
                    }
                });
                int c;
                while ((c = reader.read()) != -1) {
                    // One event per UTF-16 unit, so a character outside the BMP arrives as two
                    // events.
                    fire(new SshDataReceivedEvent(Ssh.this, (char) c));
                }
            } catch (IOException e) {
                // An IOException, including one from a channel closed by disconnect, ends the loop
                // and is only logged.
                logger.log(Level.FINE, "shell input ended", e);
            } finally {
                // Reached on end of stream, error or exception alike, so the session is always
                // released.
                disconnect();
            }
        }
    }
}

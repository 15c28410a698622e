/*
 * Runs a telnet client connection. connect opens the socket, wraps its streams and starts a daemon
 * reader thread. fireDataReceived and commandRead take in what comes from the host: text, and
 * commands that followed IAC. commandRead answers option negotiation, recording in hostOptions the
 * host options it has agreed to. Every step becomes an event delivered, on the calling thread, to
 * a snapshot of the listeners. Settings and the streams are guarded by the instance lock, and
 * listeners are kept in a Vector.
 */
package com.elrorio.inet.telnet;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Vector;

/**
 * Telnet client: opens the connection, answers the option negotiation and hands the
 * received characters to its listeners.
 * <p>
 * It only lets the host echo (ECHO) and suppress go-ahead (SGA); every option the host
 * asks it to do is refused.
 */
public class Telnet {

    /**
     * Telnet protocol codes: SB and SE open and close a sub-negotiation, WILL, WONT, DO and DONT
     * negotiate an option, and IAC marks a command.
     */
    private static final int SE = 240;
    private static final int SB = 250;
    private static final int WILL = 251;
    private static final int WONT = 252;
    private static final int DO = 253;
    private static final int DONT = 254;
    private static final int IAC = 255;
    private static final int ECHO = 1;
    private static final int SUPPRESS_GO_AHEAD = 3;

    private String hostname;
    private int port;
    private String characterSet;
    /**
     * A negative timeout is passed as 0, which Socket.connect treats as waiting without limit.
     */
    protected int timeout;
    private Socket socket;
    private TelnetInputStream input;
    private TelnetOutputStream output;
    /**
     * Indexed by option number, 0 to 255. An entry is true once DO has been sent for an option the
     * host offered.
     */
    private final boolean[] hostOptions = new boolean[256];
    private final Vector listeners = new Vector();
    private boolean debug;
    private PrintStream debugStream = System.out;

    public Telnet(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    /**
     * Opens the connection and starts the thread that reads from the host.
     */
    public void connect() throws TelnetException {
        // Each call creates a new Socket, which is closed again if connecting or opening its
        // streams fails.
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(hostname, port), Math.max(timeout, 0));
            // The fields change together under the lock, so the synchronized getters never see a
            // partly set up connection.
            synchronized (this) {
                socket = s;
                input = new TelnetInputStream(this, s.getInputStream());
                output = new TelnetOutputStream(this, new BufferedOutputStream(s.getOutputStream()));
                // Option state starts over for each connection.
                Arrays.fill(hostOptions, false);
            }
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            throw new TelnetException(e.getMessage(), e);
        }
        // Listeners hear connected before the reader thread is started.
        fireEvent(new TelnetConnectedEvent(this));
        Thread reader = new Thread(new Telnet$TelnetReader(this, input));
        // As a daemon thread, the reader does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Closes the connection; does nothing when it is already closed.
     */
    public void disconnect() {
        Socket s;
        // Taking and clearing the socket under the lock makes a second call find null and return,
        // so disconnected fires once per socket.
        synchronized (this) {
            s = socket;
            socket = null;
        }
        if (s == null)
            return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
        fireEvent(new TelnetDisconnectedEvent(this));
    }

    /**
     * Returns null before the first successful connect.
     */
    public synchronized OutputStream getOutputStream() {
        return output;
    }

    public synchronized String getCharacterSet() {
        return characterSet;
    }

    public synchronized void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    /**
     * Sets the connect timeout in milliseconds.
     */
    public synchronized void setTimeout(int timeout) {
        // Takes effect at the next connect.
        this.timeout = timeout;
    }

    public synchronized String getHostname() {
        return hostname;
    }

    public synchronized void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public synchronized int getPort() {
        return port;
    }

    public synchronized void setPort(int port) {
        this.port = port;
    }

    public void addTelnetListener(TelnetListener listener) {
        // Registration uses the Vector's own lock. fireEvent works on a copy, so listeners may
        // register or unregister while an event is being delivered.
        listeners.addElement(listener);
    }

    public void removeTelnetListener(TelnetListener listener) {
        listeners.removeElement(listener);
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
        this.debugStream = debugStream;
    }

    public synchronized void debug(String message) {
        // Prints only when debugging is on, a stream is set, and the message is non-null and
        // non-empty.
        if (debug && debugStream != null && message != null && !message.isEmpty())
            debugStream.println(message);
    }

    /**
     * Hands one decoded character to the listeners.
     */
    public void fireDataReceived(String data) {
        fireEvent(TelnetDataReceivedFactory.getDataReceivedEvent(this, data));
    }

    /**
     * Handles the command that followed an IAC; the option byte and any sub-negotiation
     * are read from the raw stream.
     */
    void commandRead(int cmd) throws IOException {
        // Option and sub-negotiation bytes are read directly from the stream that
        // TelnetInputStream wraps.
        InputStream raw = input.getStream();
        if (cmd == SB) {
            int option = raw.read();
            // Skips bytes up to IAC SE. A doubled IAC is data, so prev resets to -1: IAC IAC SE
            // carries on, while IAC SE stops. End of stream also stops the loop.
            for (int prev = -1, c = raw.read(); c != -1 && !(prev == IAC && c == SE); c = raw.read())
                prev = (prev == IAC && c == IAC) ? -1 : c;
            // Only the option number is reported; the sub-negotiation content is discarded.
            fireEvent(new DoSubOptionEvent(this, option));
            return;
        }
        // Any other command is ignored, and no further byte is read for it.
        if (cmd < WILL || cmd > DONT)
            return;
        int option = raw.read();
        if (option == -1)
            return;
        switch (cmd) {
            case WILL:
                fireEvent(new WillOptionEvent(this, option));
                // Only ECHO and suppress go-ahead are accepted. DO is sent once, and a repeated
                // WILL for an option already accepted gets no reply, so the two sides don't echo
                // acknowledgements back and forth.
                if (option == ECHO || option == SUPPRESS_GO_AHEAD) {
                    if (!hostOptions[option]) {
                        hostOptions[option] = true;
                        output.command(DO, option);
                    }
                } else {
                    // Every other offer is refused with DONT, each time it is made.
                    output.command(DONT, option);
                }
                break;
            case WONT:
                fireEvent(new WontOptionEvent(this, option));
                // DONT acknowledges only an option this client had accepted; a WONT for any other
                // option gets no reply.
                if (hostOptions[option]) {
                    hostOptions[option] = false;
                    output.command(DONT, option);
                }
                break;
            case DO:
                fireEvent(new DoOptionEvent(this, option));
                // Every DO is refused with WONT.
                output.command(WONT, option);
                break;
            default:
                // DONT is only reported; no reply is sent.
                fireEvent(new DontOptionEvent(this, option));
                break;
        }
    }

    private void fireEvent(EventObject event) {
        // Iterating a copy lets tasks remove themselves and add the next task during delivery. A
        // listener added this way does not receive the current event.
        Vector list = (Vector) listeners.clone();
        for (int i = 0; i < list.size(); i++) {
            TelnetListener l = (TelnetListener) list.elementAt(i);
            // Dispatch is by event type, and anything not matched is taken to be a
            // DoSubOptionEvent.
            if (event instanceof TelnetDataReceivedEvent)
                l.dataReceived((TelnetDataReceivedEvent) event);
            else if (event instanceof TelnetConnectedEvent)
                l.connected((TelnetConnectedEvent) event);
            else if (event instanceof TelnetDisconnectedEvent)
                l.disconnected((TelnetDisconnectedEvent) event);
            else if (event instanceof DoOptionEvent)
                l.doOption((DoOptionEvent) event);
            else if (event instanceof DontOptionEvent)
                l.dontOption((DontOptionEvent) event);
            else if (event instanceof WillOptionEvent)
                l.willOption((WillOptionEvent) event);
            else if (event instanceof WontOptionEvent)
                l.wontOption((WontOptionEvent) event);
            else
                l.doSubOption((DoSubOptionEvent) event);
        }
    }
}

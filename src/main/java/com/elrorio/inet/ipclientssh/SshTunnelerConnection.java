/*
 * Relays one accepted local socket through SSH. The thread connects an IpClientSsh to the target
 * and then starts two pump threads, one copying socket-to-SSH and one SSH-to-socket. When a pump
 * finishes, it disconnects the SSH client and marks its side closed in the synchronized
 * onStreamClosed. Once both sides are marked, that method disconnects and notifies every listener
 * with a service-ended event. A failed connect marks both sides at once.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SshTunnelerConnection extends Thread {

    private IpClientSsh ipClient;

    private InputStream socketInput;

    private InputStream clientInput;

    private OutputStream socketOutput;

    private OutputStream clientOutput;

    private Socket socket;

    private boolean running;

    /**
     * clientClosed is set when the socket-to-SSH pump ends, serverClosed when the SSH-to-socket
     * pump ends; both must be true before the service-ended event fires.
     */
    private boolean clientClosed;

    private boolean serverClosed;

    private List listeners;

    /**
     * Static, so it is shared by every connection and by SshTunneler, which reads it too; each
     * method copies it once into a local at entry.
     */
    public static boolean legacyMode;

    static {
        legacyMode = false;
    }

    public SshTunnelerConnection(Socket socket, SshParameters sshParameters, String hostname, int port) {
        this.running = true;
        this.clientClosed = false;
        this.serverClosed = false;
        this.listeners = new ArrayList();
        this.socket = socket;
        // Built with the three-argument constructor, so connection timeout 0 and the default SSH
        // configuration; nothing connects until run.
        this.ipClient = new IpClientSsh(sshParameters, hostname, port);
    }

    /**
     * The running flag makes a second call return early. Closing the socket and the SSH client
     * unblocks reads in the pump threads. It may come before startService has set the streams.
     */
    public void disconnect() throws Exception {
        boolean legacy = legacyMode;
        if (!legacy) {
            if (!this.running) {
                return;
            }
            this.running = false;
            this.socket.close();
            this.ipClient.disconnect();
            if (this.clientInput != null) {
                this.clientInput.close();
            }
        }
        // Also runs on the non-legacy path, but IpClientSsh.disconnect returns at once when its
        // channel is already cleared, so the repeat does nothing more.
        this.ipClient.disconnect();
    }

    @Override
    public void run() {
        try {
            // Blocks for the SSH connect on this thread; the copying itself happens on the two
            // threads that startService starts.
            startService();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // A failed connect ends the service as a closed tunnel does.
                onStreamClosed(true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startService() throws Exception {
        // The SSH streams exist only after connect, so the streams must be fetched after this
        // call.
        this.ipClient.connect();
        this.socketOutput = this.socket.getOutputStream();
        this.socketInput = this.socket.getInputStream();
        this.clientOutput = this.ipClient.getOutputStream();
        this.clientInput = this.ipClient.getInputStream();
        Thread serverToClient = new Thread() {
            @Override
            public void run() {
                try {
                    pumpServerToClient();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread clientToServer = new Thread() {
            @Override
            public void run() {
                try {
                    pumpClientToServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        serverToClient.start();
        clientToServer.start();
    }

    /**
     * Copies in 4096-byte chunks until end of stream, a failed read or write, or running turns
     * false. It then disconnects the SSH client and reports the client side closed.
     */
    private void pumpClientToServer() throws Exception {
        boolean legacy = legacyMode;
        int i = -1;
        byte[] b = new byte[4096];
        try {
            // Reads first and checks running after, so a chunk read after running turned false is
            // dropped rather than written; a read of 1000 bytes writes b[0..999].
            while ((i = socketInput.read(b)) != -1 && !legacy && running) {
                clientOutput.write(b, 0, i);
                // Flushes every chunk because clientOutput is a BufferedOutputStream over the
                // channel; without it small writes could sit in the buffer.
                clientOutput.flush();
                if (legacy) {
                    break;
                }
            }
        } catch (IOException e) {
            // ends this direction as end of stream does
        }
        ipClient.disconnect();
        onStreamClosed(false, true);
    }

    /**
     * Mirror of pumpClientToServer for the SSH-to-socket direction. It closes the local socket, so
     * the other pump's read ends, and reports the server side closed.
     */
    private void pumpServerToClient() throws Exception {
        boolean legacy = legacyMode;
        int i = -1;
        byte[] b = new byte[4096];
        try {
            while ((i = clientInput.read(b)) != -1 && !legacy && running) {
                socketOutput.write(b, 0, i);
                if (legacy) {
                    break;
                }
            }
        } catch (IOException e) {
            // ends this direction as end of stream does
        }
        ipClient.disconnect();
        socket.close();
        onStreamClosed(true, false);
    }

    /**
     * Synchronized so the two pumps see each other's flags. Trace: the SSH-to-socket pump ends
     * first with (true, false), sets serverClosed, finds clientClosed false and returns; the other
     * pump then calls (false, true), sets clientClosed, finds both true, and runs disconnect and
     * fireServiceEnded. A failed connect passes (true, true) and goes straight through.
     */
    private synchronized void onStreamClosed(boolean serverSide, boolean clientSide) throws Exception {
        boolean legacy = legacyMode;
        boolean closed = serverSide;
        if (!legacy) {
            if (closed) {
                this.serverClosed = true;
            }
            if (!legacy) {
                closed = clientSide;
            }
            if (!legacy) {
                if (closed) {
                    this.clientClosed = true;
                }
                closed = this.serverClosed;
            }
            if (!legacy) {
                if (!closed) {
                    return;
                }
                closed = this.clientClosed;
            }
            if (!closed) {
                return;
            }
            disconnect();
        }
        fireServiceEnded();
    }

    /**
     * Sends each listener a new event whose source is this connection; SshTunneler uses it to drop
     * the connection from its list.
     */
    public void fireServiceEnded() {
        boolean legacy = legacyMode;
        List list = this.listeners;
        if (!legacy) {
            if (list == null) {
                return;
            }
            list = this.listeners;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((SshTunnelerConnection$SshServiceEndListener) it.next()).serviceEnded(new SshTunnelerConnection$SshTunnelerEvent(this, this));
            if (legacy) {
                return;
            }
        }
    }

    /**
     * Listeners must be added before the thread starts, or an early end of the service can be
     * missed.
     */
    public void addServiceEndedListener(SshTunnelerConnection$SshServiceEndListener listener) {
        List list = this.listeners;
        if (!legacyMode) {
            if (list == null) {
                return;
            }
            list = this.listeners;
        }
        list.add(listener);
    }

    public void removeServiceEndedListener(SshTunnelerConnection$SshServiceEndListener listener) {
        List list = this.listeners;
        if (!legacyMode) {
            if (list == null) {
                return;
            }
            list = this.listeners;
        }
        list.remove(listener);
    }
}

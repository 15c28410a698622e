/*
 * Forwards a local TCP port through SSH: each socket accepted on localPort gets its own
 * SshTunnelerConnection thread, which relays traffic to remoteHost:remotePort. Live connections
 * are held in a Vector, and each removes itself when its service-ended event reaches this class as
 * listener. start blocks the calling thread in the accept loop. stop clears running, disconnects a
 * snapshot of the connections and closes the server socket, which makes a blocked accept throw so
 * the loop can end.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

public class SshTunneler implements SshTunnelerConnection$SshServiceEndListener {

    private boolean running;

    private int localPort;

    /**
     * Raw Vector of SshTunnelerConnection objects; the accept loop adds to it and connection
     * threads remove from it through serviceEnded, relying on Vector's synchronized methods.
     */
    private Vector connections;

    private ServerSocket serverSocket;

    private SshParameters sshParameters;

    private String remoteHost;

    private int remotePort;

    public SshTunneler(int localPort, SshParameters sshParameters, String remoteHost, int remotePort) {
        this.running = false;
        this.connections = new Vector();
        this.serverSocket = null;
        this.localPort = localPort;
        this.sshParameters = sshParameters;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    public void start() throws Exception {
        this.running = true;
        acceptLoop();
    }

    private void acceptLoop() throws Exception {
        boolean legacy = SshTunnelerConnection.legacyMode;
        this.serverSocket = new ServerSocket(this.localPort);
        // Runs on start's thread, so start returns only after running is false and the loop is
        // left.
        while (this.running) {
            try {
                Socket socket = this.serverSocket.accept();
                SshTunnelerConnection sshTunnelerConnection = new SshTunnelerConnection(socket, this.sshParameters, this.remoteHost, this.remotePort);
                // The listener is registered before the thread starts, so a connection that ends
                // at once still reports its end and is removed.
                sshTunnelerConnection.addServiceEndedListener(this);
                this.connections.add(sshTunnelerConnection);
                sshTunnelerConnection.start();
                continue;
            } catch (SocketException e) {
                System.out.println(e.getMessage());
                if (!legacy) {
                    continue;
                }
            }
            break;
        }
    }

    public void stop() throws Exception {
        boolean legacy = SshTunnelerConnection.legacyMode;
        this.running = false;
        // A copy, as ended connections remove themselves from the list meanwhile.
        Vector connections = (Vector) this.connections.clone();
        // Disconnects each snapshot entry in order, then closes the server socket, which unblocks
        // the pending accept.
        int i = 0;
        while (true) {
            int index = i;
            if (connections.size() > index) {
                ((SshTunnelerConnection) connections.get(index)).disconnect();
                i = index + 1;
                if (legacy) {
                    break;
                } else if (legacy) {
                    break;
                }
            } else {
                this.serverSocket.close();
                return;
            }
        }
    }

    @Override
    public void serviceEnded(SshTunnelerConnection$SshTunnelerEvent sshTunnelerEvent) {
        SshTunnelerConnection source = sshTunnelerEvent.getSource();
        this.connections.remove(source);
    }
}

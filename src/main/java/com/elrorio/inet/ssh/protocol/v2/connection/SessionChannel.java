/*
 * Session channel for the side that receives pty-req, env and window-change requests and sends the
 * exit status. Each handle method stores the request's fields and then calls sendRequestSuccess
 * with the request's wantReply flag. The accessors expose the stored terminal settings and
 * environment to the code that runs the session. exitStatus sends a status back to the peer, and
 * the occupied flag lets callers mark the channel as taken.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.port.channel.Sink;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Channel supplies the ids, the window values, send and sendRequestSuccess; this subclass adds
 * only the session request state.
 */
public class SessionChannel extends Channel implements SshMsgChannelRequestPtyReq.Handler, SshMsgChannelRequestEnv.Handler, SshMsgChannelRequestWindowChange.Handler {

    /**
     * ConcurrentHashMap rejects null keys and values. An env request with a null name or value
     * therefore makes put throw NullPointerException before any reply is sent.
     */
    private final Map<String, String> environmentVariables = new ConcurrentHashMap<String, String>();

    /**
     * Starts false and only setOccupied changes it; nothing here sets it back.
     */
    private boolean occupied;
    /**
     * Null until the first pty-req arrives.
     */
    private String terminalEnvironmentVariable;
    private int terminalCharactersWidth;
    private int terminalRowsHeight;
    private int terminalPixelsWidth;
    private int terminalPixelsHeight;
    /**
     * Empty until a pty-req supplies the peer's list, which is then stored as given.
     */
    private List<TerminalMode> terminalModes = Collections.emptyList();
    private static final String[] strings;

    // decodes the XOR-masked texts used by toString()
    static {
        String[] decoded = new String[10];
        int index = 0;
        String encoded = "";
        int step = -1;
        // Fills slots 0 through 9 in order, one per pass, and publishes the array to strings after
        // the tenth pass.
        while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            for (int pos = 0; chars.length > pos; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 118;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String value = new String(chars).intern();
            switch (currentStep) {
                case 0:
                    decoded[index] = value;
                    index = 2;
                    encoded = "";
                    step = 1;
                    continue;
                case 1:
                    decoded[index] = value;
                    index = 3;
                    encoded = "";
                    step = 2;
                    continue;
                case 2:
                    decoded[index] = value;
                    index = 4;
                    encoded = "";
                    step = 3;
                    continue;
                case 3:
                    decoded[index] = value;
                    index = 5;
                    encoded = "";
                    step = 4;
                    continue;
                case 4:
                    decoded[index] = value;
                    index = 6;
                    encoded = "";
                    step = 5;
                    continue;
                case 5:
                    decoded[index] = value;
                    index = 7;
                    encoded = "";
                    step = 6;
                    continue;
                case 6:
                    decoded[index] = value;
                    index = 8;
                    encoded = "";
                    step = 7;
                    continue;
                case 7:
                    decoded[index] = value;
                    index = 9;
                    encoded = "";
                    step = 8;
                    continue;
                case 8:
                    decoded[index] = value;
                    strings = decoded;
                    break;
                default:
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    step = 0;
                    continue;
            }
            break;
        }
    }

    public SessionChannel(Sink<Message> sink, int localId, int remoteId, long localWindow, int localMaxPacketSize, long remoteWindow, int remoteMaxPacketSize) {
        super(sink, localId, remoteId, localWindow, localMaxPacketSize, remoteWindow, remoteMaxPacketSize);
    }

    @Override
    public void handle(SshMsgChannelRequestPtyReq message, Sink<Message> sink) {
        // Overwrites every terminal setting at once, so a second pty-req fully replaces the first.
        terminalEnvironmentVariable = message.terminalEnvironmentVariable;
        terminalCharactersWidth = message.terminalCharactersWidth;
        terminalRowsHeight = message.terminalRowsHeight;
        terminalPixelsWidth = message.terminalPixelsWidth;
        terminalPixelsHeight = message.terminalPixelsHeight;
        terminalModes = message.terminalModes;
        // Called only after the fields are stored. The peer's wantReply flag is passed on
        // unchanged.
        sendRequestSuccess(message.wantReply);
    }

    @Override
    public void handle(SshMsgChannelRequestEnv message, Sink<Message> sink) {
        // A repeated name replaces the earlier value, so the last env request for a name wins.
        environmentVariables.put(message.name, message.value);
        sendRequestSuccess(message.wantReply);
    }

    @Override
    public void handle(SshMsgChannelRequestWindowChange message, Sink<Message> sink) {
        // Updates only the four size fields. Terminal type and modes keep their pty-req values, or
        // stay null and empty if no pty-req came first.
        terminalCharactersWidth = message.terminalCharactersWidth;
        terminalRowsHeight = message.terminalRowsHeight;
        terminalPixelsWidth = message.terminalPixelsWidth;
        terminalPixelsHeight = message.terminalPixelsHeight;
        sendRequestSuccess(message.wantReply);
    }

    public boolean occupied() {
        return occupied;
    }

    public void setOccupied() {
        occupied = true;
    }

    /**
     * Returns the live map itself, so callers see later env requests and any change they make
     * lands in the channel.
     */
    public Map<String, String> environmentVariables() {
        return environmentVariables;
    }

    public String terminalEnvironmentVariable() {
        return terminalEnvironmentVariable;
    }

    public int terminalCharactersWidth() {
        return terminalCharactersWidth;
    }

    public int terminalRowsHeight() {
        return terminalRowsHeight;
    }

    public int terminalPixelsWidth() {
        return terminalPixelsWidth;
    }

    public int terminalPixelsHeight() {
        return terminalPixelsHeight;
    }

    public List<TerminalMode> terminalModes() {
        return terminalModes;
    }

    public void exitStatus(int status) {
        // Addressed with remoteId, the peer's number for this channel, the same id the other
        // outgoing messages here use.
        send(new SshMsgChannelRequestExitStatus(remoteId, status));
    }

    @Override
    public String toString() {
        // Includes ids, window values, environment, occupied and closed; the terminal settings are
        // left out.
        return strings[0] + localId
                + strings[4] + remoteId
                + strings[5] + localWindow
                + strings[6] + localWindowMinSize
                + strings[2] + localMaxPacketSize
                + strings[7] + remoteWindow
                + strings[8] + remoteMaxPacketSize
                + strings[9] + environmentVariables
                + strings[1] + occupied
                + strings[3] + closed
                + '}';
    }

}

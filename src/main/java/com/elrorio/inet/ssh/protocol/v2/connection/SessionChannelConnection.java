/*
 * Lets a caller issue session requests on an open channel and learn its exit status. Each method
 * builds one channel request addressed to remoteId and sends it through the inherited send.
 * Requests that carry wantReply then call processRequestResult with the same flag. windowChange
 * and the signal methods send without that step. handle records an incoming exit-status message so
 * that exitStatus can report it.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.port.channel.MessageReader;
import com.elrorio.util.port.channel.Sink;
import com.elrorio.util.port.channel.WrappedIOException;

import java.util.List;

public class SessionChannelConnection extends ChannelConnection implements SshMsgChannelRequestExitStatus.Handler {

    /**
     * Boxed so that null can mean no exit-status has arrived yet; a later message overwrites an
     * earlier one.
     */
    private Integer exitStatus;

    public SessionChannelConnection(MessageReader<Message> reader, int localId, int remoteId, long localWindowSize, int localMaxPacketSize, long remoteWindowSize, int remoteMaxPacketSize, boolean closeConfirmationRequired) {
        super(reader, localId, remoteId, localWindowSize, localMaxPacketSize, remoteWindowSize, remoteMaxPacketSize, closeConfirmationRequired);
    }

    public void pseudoTerminal(String terminalEnvironmentVariable, int terminalCharactersWidth, int terminalRowsHeight, int terminalPixelsWidth, int terminalPixelsHeight, List<TerminalMode> terminalModes, boolean wantReply) throws WrappedIOException {
        send(new SshMsgChannelRequestPtyReq(
                remoteId, wantReply, terminalEnvironmentVariable, terminalCharactersWidth, terminalRowsHeight, terminalPixelsWidth, terminalPixelsHeight, terminalModes
        ));
        // Runs after send, so it follows this request. It receives the same wantReply value the
        // request carried, which keeps the two in step.
        processRequestResult(wantReply);
    }

    public void environmentVariable(String name, String value, boolean wantReply) throws WrappedIOException {
        send(new SshMsgChannelRequestEnv(remoteId, wantReply, name, value));
        processRequestResult(wantReply);
    }

    public void shell(boolean wantReply) throws WrappedIOException {
        send(new SshMsgChannelRequestShell(remoteId, wantReply));
        processRequestResult(wantReply);
    }

    public void exec(String command, boolean wantReply) throws WrappedIOException {
        send(new SshMsgChannelRequestExec(remoteId, wantReply, command));
        processRequestResult(wantReply);
    }

    public void subsystem(String subsystem, boolean wantReply) throws WrappedIOException {
        send(new SshMsgChannelRequestSubsystem(remoteId, wantReply, subsystem));
        processRequestResult(wantReply);
    }

    public void windowChange(int terminalCharactersWidth, int terminalRowsHeight, int terminalPixelsWidth, int terminalPixelsHeight) throws WrappedIOException {
        // Takes no wantReply argument and does not call processRequestResult, so it returns as
        // soon as send does.
        send(new SshMsgChannelRequestWindowChange(remoteId, terminalCharactersWidth, terminalRowsHeight, terminalPixelsWidth, terminalPixelsHeight));
    }

    public void signal(String signalName) throws WrappedIOException {
        send(new SshMsgChannelRequestSignal(remoteId, signalName));
    }

    public void signal(Signal signal) throws WrappedIOException {
        // Delegates with the enum's code string, so both overloads send the same message type.
        signal(signal.code);
    }

    public void breakSignal(int length, boolean wantReply) throws WrappedIOException {
        send(new SshMsgChannelRequestBreak(remoteId, wantReply, length));
        processRequestResult(wantReply);
    }

    public Integer exitStatus() {
        return exitStatus;
    }

    @Override
    public void handle(SshMsgChannelRequestExitStatus message, Sink<Message> sink) {
        // Only stores the status; no reply is sent, and the caller reads it later through
        // exitStatus.
        exitStatus = message.exitStatus;
    }

}

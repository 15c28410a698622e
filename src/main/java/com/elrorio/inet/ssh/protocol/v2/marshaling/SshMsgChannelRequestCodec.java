/*
 * Decodes and encodes channel-request messages, with one message class per request type. read
 * takes the recipient channel, the request name and the want-reply byte, then branches on the name
 * to read that type's fields. For unknown types it keeps the remaining bytes raw. write sends the
 * channel, then the name and flag through writeHeader, then the fields of the concrete class. The
 * terminal modes of pty-req travel as a nested byte string that writeModes builds and readModes
 * parses.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.io.ByteIO;
import com.elrorio.util.stream.primitive.BooleanCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SSH_MSG_CHANNEL_REQUEST (RFC 4254 section 5.4): recipient channel, request type, want reply,
 * then the fields of the request type (sections 6.2-6.10, RFC 4335 for "break"). Other types keep
 * their fields unread.
 */
public class SshMsgChannelRequestCodec implements Codec<Message> {

    /**
     * Lists the concrete classes that read can produce, one per case of its switch, including the
     * unknown fallback.
     */
    public static final Class[] MESSAGE_CLASSES = {
        SshMsgChannelRequestPtyReq.class, SshMsgChannelRequestEnv.class, SshMsgChannelRequestShell.class,
        SshMsgChannelRequestExec.class, SshMsgChannelRequestSubsystem.class, SshMsgChannelRequestWindowChange.class,
        SshMsgChannelRequestSignal.class, SshMsgChannelRequestBreak.class, SshMsgChannelRequestExitStatus.class,
        SshMsgChannelRequestUnknown.class
    };

    @Override
    public Message read(InputStream stream) throws IOException {
        int channel = Uint32Codec.readValue(stream);
        String requestName = StringCodec.readUsAsciiValue(stream);
        // Any nonzero byte counts as true, not just 1.
        boolean wantReply = ByteIO.readByte(stream) != 0;
        // Matching is exact and case-sensitive, and each case reads only the fields of its own
        // type after the common header.
        switch (requestName) {
            case "pty-req":
                String term = StringCodec.readUtf8Value(stream);
                int width = Uint32Codec.readValue(stream);
                int height = Uint32Codec.readValue(stream);
                int pixelWidth = Uint32Codec.readValue(stream);
                int pixelHeight = Uint32Codec.readValue(stream);
                return new SshMsgChannelRequestPtyReq(channel, wantReply, term, width, height, pixelWidth, pixelHeight,
                        readModes(StringCodec.readValue(stream)));
            case "env":
                String name = StringCodec.readUtf8Value(stream);
                // The name is read into a local first so that it is taken off the stream before
                // the value.
                return new SshMsgChannelRequestEnv(channel, wantReply, name, StringCodec.readUtf8Value(stream));
            case "shell":
                return new SshMsgChannelRequestShell(channel, wantReply);
            case "exec":
                return new SshMsgChannelRequestExec(channel, wantReply, StringCodec.readUtf8Value(stream));
            case "subsystem":
                return new SshMsgChannelRequestSubsystem(channel, wantReply, StringCodec.readUtf8Value(stream));
            case "window-change":
                // The four reads happen left to right as width, height, pixel width and pixel
                // height. The want-reply flag read above is not passed on, because this class
                // takes no flag.
                return new SshMsgChannelRequestWindowChange(channel, Uint32Codec.readValue(stream), Uint32Codec.readValue(stream),
                        Uint32Codec.readValue(stream), Uint32Codec.readValue(stream));
            case "signal":
                // As with window-change, the want-reply flag read above is not kept.
                return new SshMsgChannelRequestSignal(channel, StringCodec.readUsAsciiValue(stream));
            case "break":
                return new SshMsgChannelRequestBreak(channel, wantReply, Uint32Codec.readValue(stream));
            case "exit-status":
                // exit-status also drops the flag, and its status is one uint32.
                return new SshMsgChannelRequestExitStatus(channel, Uint32Codec.readValue(stream));
            default:
                // Unknown types keep their name, their flag and the raw remaining bytes, so that
                // write can reproduce them.
                return new SshMsgChannelRequestUnknown(channel, wantReply, requestName, IoUtils.readAll(stream));
        }
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Every branch below needs recipientChannel from this common supertype, and a message
        // outside it fails the cast.
        SshMsgChannelRequest<?> request = (SshMsgChannelRequest<?>) message;
        // The channel goes out before the header because read takes the channel before the name.
        Uint32Codec.writeValue(request.recipientChannel, stream);
        if (message instanceof SshMsgChannelRequestPtyReq) {
            SshMsgChannelRequestPtyReq value = (SshMsgChannelRequestPtyReq) message;
            writeHeader("pty-req", value.wantReply, stream);
            StringCodec.writeUtf8Value(value.terminalEnvironmentVariable, stream);
            writeSize(value.terminalCharactersWidth, value.terminalRowsHeight, value.terminalPixelsWidth, value.terminalPixelsHeight, stream);
            // The modes are first encoded into their own buffer so that they can be written as a
            // single length-prefixed string.
            StringCodec.writeValue(writeModes(value.terminalModes), stream);
        } else if (message instanceof SshMsgChannelRequestEnv) {
            SshMsgChannelRequestEnv value = (SshMsgChannelRequestEnv) message;
            writeHeader("env", value.wantReply, stream);
            StringCodec.writeUtf8Value(value.name, stream);
            StringCodec.writeUtf8Value(value.value, stream);
        } else if (message instanceof SshMsgChannelRequestShell) {
            writeHeader("shell", request.wantReply, stream);
        } else if (message instanceof SshMsgChannelRequestExec) {
            writeHeader("exec", request.wantReply, stream);
            StringCodec.writeUtf8Value(((SshMsgChannelRequestExec) message).command, stream);
        } else if (message instanceof SshMsgChannelRequestSubsystem) {
            writeHeader("subsystem", request.wantReply, stream);
            StringCodec.writeUtf8Value(((SshMsgChannelRequestSubsystem) message).name, stream);
        } else if (message instanceof SshMsgChannelRequestWindowChange) {
            SshMsgChannelRequestWindowChange value = (SshMsgChannelRequestWindowChange) message;
            // Window-change, signal and exit-status always go out with want-reply false, because
            // their classes carry no flag.
            writeHeader("window-change", false, stream);
            writeSize(value.terminalCharactersWidth, value.terminalRowsHeight, value.terminalPixelsWidth, value.terminalPixelsHeight, stream);
        } else if (message instanceof SshMsgChannelRequestSignal) {
            writeHeader("signal", false, stream);
            StringCodec.writeUsAsciiValue(((SshMsgChannelRequestSignal) message).signalName, stream);
        } else if (message instanceof SshMsgChannelRequestBreak) {
            writeHeader("break", request.wantReply, stream);
            Uint32Codec.writeValue(((SshMsgChannelRequestBreak) message).breakLength, stream);
        } else if (message instanceof SshMsgChannelRequestExitStatus) {
            writeHeader("exit-status", false, stream);
            Uint32Codec.writeValue(((SshMsgChannelRequestExitStatus) message).exitStatus, stream);
        } else {
            // Any request class not matched above must be the unknown type, and any other class
            // fails this cast.
            SshMsgChannelRequestUnknown value = (SshMsgChannelRequestUnknown) message;
            writeHeader(value.requestName, value.wantReply, stream);
            // The raw bytes go out with no length prefix, the same way read captured them.
            stream.write(value.data);
        }
    }

    /**
     * Writes the request name and want-reply flag that follow the channel in every request type.
     */
    private static void writeHeader(String requestName, boolean wantReply, OutputStream stream) throws IOException {
        StringCodec.writeUsAsciiValue(requestName, stream);
        BooleanCodec.writeValue(wantReply, stream);
    }

    /**
     * pty-req and window-change both use this, since they carry the same four uint32 size fields
     * in this order.
     */
    private static void writeSize(int width, int height, int pixelWidth, int pixelHeight, OutputStream stream) throws IOException {
        Uint32Codec.writeValue(width, stream);
        Uint32Codec.writeValue(height, stream);
        Uint32Codec.writeValue(pixelWidth, stream);
        Uint32Codec.writeValue(pixelHeight, stream);
    }

    // Encoded terminal modes (section 8): opcode byte and uint32 argument each, ending in TTY_OP_END.
    private static byte[] writeModes(List<TerminalMode> modes) throws IOException {
        // Each mode takes five bytes: its opcode and a four-byte value. For example, a single mode
        // with value 1 encodes to six bytes once the end marker is added.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (TerminalMode mode : modes) {
            buffer.write(mode.opcode);
            Uint32Codec.writeValue(mode.value, buffer);
        }
        // The end marker is always appended, so an empty list encodes to that single byte.
        buffer.write(TerminalMode.TTY_OP_END);
        return buffer.toByteArray();
    }

    // Opcodes 160 and up are undefined and stop the parse (section 8).
    private static List<TerminalMode> readModes(byte[] encoded) throws IOException {
        // The stream is an in-memory view over the array, so available() reports exactly the bytes
        // still unread.
        InputStream stream = new ByteArrayInputStream(encoded);
        List<TerminalMode> modes = new ArrayList<TerminalMode>();
        int opcode;
        // Masking with 255 turns the signed byte into the range 0 to 255. For example, 0xC8 is
        // compared as 200, not -56, and so stops the loop. The loop also ends at TTY_OP_END or
        // when no bytes remain, and any later bytes are ignored.
        while (stream.available() > 0 && (opcode = ByteIO.readByte(stream) & 255) != TerminalMode.TTY_OP_END && opcode < 160) {
            modes.add(new TerminalMode(opcode, Uint32Codec.readValue(stream)));
        }
        // Empty input, or input that starts with the end marker, yields an empty list.
        return modes;
    }
}

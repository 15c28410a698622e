/*
 * Reads and writes global request bodies, always as SshMsgGlobalRequestUnknown. read takes the
 * name and the want-reply byte, then keeps the rest as an opaque block. write replays the name,
 * the flag and that block in the same order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.io.ByteIO;
import com.elrorio.util.stream.primitive.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_GLOBAL_REQUEST (RFC 4254 section 4): request name, want reply, then request-specific
 * bytes, which the client keeps unread (it answers every global request with a failure).
 */
public class SshMsgGlobalRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        String requestName = StringCodec.readUsAsciiValue(stream);
        // Any nonzero byte reads as true.
        boolean wantReply = ByteIO.readByte(stream) != 0;
        // Whatever follows the flag is captured raw, so the fields of any request name survive
        // without being parsed.
        return new SshMsgGlobalRequestUnknown(requestName, wantReply, IoUtils.readAll(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgGlobalRequestUnknown value = (SshMsgGlobalRequestUnknown) message;
        StringCodec.writeUsAsciiValue(value.requestName, stream);
        BooleanCodec.writeValue(value.wantReply, stream);
        // The captured bytes go out without a length prefix, the same way read took them.
        stream.write(value.data);
    }
}

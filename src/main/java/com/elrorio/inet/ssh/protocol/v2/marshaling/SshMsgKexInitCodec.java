/*
 * Converts the SSH_MSG_KEXINIT body that follows the message number: a fixed-size cookie, ten
 * name-lists, a boolean flag and a reserved uint32. The fields carry no tags, so read and write
 * must keep one field order. Read must also pass the lists in the SshMsgKexInit constructor's
 * parameter order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.io.ByteIO;
import com.elrorio.util.stream.primitive.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEXINIT (RFC 4253 section 7.1). The exact payload (rawData, used in the exchange hash)
 * is set by the packet codec, which sees the whole payload with its message number.
 */
public class SshMsgKexInitCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The cookie has no length prefix, so its size comes from SshMsgKexInit.COOKIE_LENGTH and
        // not from the stream.
        byte[] cookie = IoUtils.readFully(new byte[SshMsgKexInit.COOKIE_LENGTH], stream);
        // Java evaluates arguments left to right, so the ten readValue calls take the lists in the
        // same order that write emits them. Any nonzero flag byte counts as true.
        SshMsgKexInit message = new SshMsgKexInit(cookie,
                NameListCodec.readValue(stream), NameListCodec.readValue(stream),
                NameListCodec.readValue(stream), NameListCodec.readValue(stream),
                NameListCodec.readValue(stream), NameListCodec.readValue(stream),
                NameListCodec.readValue(stream), NameListCodec.readValue(stream),
                NameListCodec.readValue(stream), NameListCodec.readValue(stream),
                ByteIO.readByte(stream) != 0);
        // The reserved word is consumed and dropped, so no byte of this message is left in the
        // stream.
        Uint32Codec.readValue(stream); // reserved
        return message;
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other message type makes this cast throw ClassCastException.
        SshMsgKexInit value = (SshMsgKexInit) message;
        // The cookie is written as is, with no prefix, so the array's length sets how many bytes
        // go out.
        stream.write(value.cookie);
        NameListCodec.writeValue(value.kexAlgorithms, stream);
        NameListCodec.writeValue(value.serverHostKeyAlgorithms, stream);
        NameListCodec.writeValue(value.encryptionAlgorithmsClientToServer, stream);
        NameListCodec.writeValue(value.encryptionAlgorithmsServerToClient, stream);
        NameListCodec.writeValue(value.macAlgorithmsClientToServer, stream);
        NameListCodec.writeValue(value.macAlgorithmsServerToClient, stream);
        NameListCodec.writeValue(value.compressionAlgorithmsClientToServer, stream);
        NameListCodec.writeValue(value.compressionAlgorithmsServerToClient, stream);
        NameListCodec.writeValue(value.languagesClientToServer, stream);
        NameListCodec.writeValue(value.languagesServerToClient, stream);
        BooleanCodec.writeValue(value.firstKexPacketFollows, stream);
        Uint32Codec.writeValue(0, stream);
    }
}

/*
 * Maps SSH_MSG_NEWKEYS to an empty body: read takes no bytes from the stream and write adds none.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_NEWKEYS (RFC 4253 section 7.3).
 */
public class SshMsgNewKeysCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // Returns a fresh instance on each call; bytes left in the stream stay unread.
        return new SshMsgNewKeys();
    }

    /**
     * The message is not inspected, so any Message type passes without error.
     */
    @Override
    public void write(Message message, OutputStream stream) throws IOException {
    }
}

/*
 * Converts SSH_MSG_USERAUTH_BANNER as two strings in a fixed order: the banner text, encoded as
 * UTF-8, and then a language tag, encoded as US-ASCII. Read and write use the same order and the
 * same encodings.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_BANNER (RFC 4252 section 5.4).
 */
public class SshMsgUserAuthBannerCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The text is read first and as UTF-8; the tag read must follow it, because the fields
        // carry no names.
        String message = StringCodec.readUtf8Value(stream);
        String languageTag = StringCodec.readUsAsciiValue(stream);
        return new SshMsgUserAuthBanner(message, languageTag);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other message type throws ClassCastException.
        SshMsgUserAuthBanner value = (SshMsgUserAuthBanner) message;
        // This is written in the same order and with the same encodings that read expects.
        StringCodec.writeUtf8Value(value.message, stream);
        StringCodec.writeUsAsciiValue(value.languageTag, stream);
    }
}

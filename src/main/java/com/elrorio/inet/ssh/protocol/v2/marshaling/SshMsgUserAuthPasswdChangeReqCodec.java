/*
 * Converts SSH_MSG_USERAUTH_PASSWD_CHANGEREQ as a UTF-8 prompt followed by a US-ASCII language
 * tag, keeping the same field order and encodings in both directions.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_PASSWD_CHANGEREQ (RFC 4252 section 8).
 */
public class SshMsgUserAuthPasswdChangeReqCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The prompt is read before the tag, because the fields are untagged and are identified
        // only by their position.
        String prompt = StringCodec.readUtf8Value(stream);
        String languageTag = StringCodec.readUsAsciiValue(stream);
        return new SshMsgUserAuthPasswdChangeReq(prompt, languageTag);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other message type throws ClassCastException.
        SshMsgUserAuthPasswdChangeReq value = (SshMsgUserAuthPasswdChangeReq) message;
        // This writes the fields in the order read expects, with the same encoding for each field.
        StringCodec.writeUtf8Value(value.prompt, stream);
        StringCodec.writeUsAsciiValue(value.languageTag, stream);
    }
}

/*
 * Handles the fields of the password method: a change flag byte, the current password, and, only
 * when the flag is set, a new password. Read selects the message type from the flag. Write selects
 * the flag from the message type, so both directions agree.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.util.stream.io.ByteIO;
import com.elrorio.util.stream.primitive.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Method "password" (RFC 4252 section 8): FALSE and the password, or TRUE, the old and the new password.
 */
public class SshMsgUserAuthRequestPasswordCodec extends SshMsgUserAuthRequestMethodCodec {

    @Override
    public Message read(String username, String serviceName, InputStream stream) throws IOException {
        // Any nonzero byte marks a password change; zero marks a plain login.
        boolean change = ByteIO.readByte(stream) != 0;
        // The current password is the first string in both forms, so it is read before the branch.
        String password = StringCodec.readUtf8Value(stream);
        if (change) {
            // When the flag is set, a second UTF-8 string follows, and it is the new password.
            return new SshMsgUserAuthRequestNewPassword(username, serviceName, password, StringCodec.readUtf8Value(stream));
        }
        return new SshMsgUserAuthRequestPassword(username, serviceName, password);
    }

    @Override
    public void write(SshMsgUserAuthRequest<?> message, OutputStream stream) throws IOException {
        // The new-password type is tested first; any other message must be an
        // SshMsgUserAuthRequestPassword, or the cast below throws ClassCastException.
        if (message instanceof SshMsgUserAuthRequestNewPassword) {
            SshMsgUserAuthRequestNewPassword value = (SshMsgUserAuthRequestNewPassword) message;
            // With the flag set to true, read will expect both password strings.
            BooleanCodec.writeValue(true, stream);
            StringCodec.writeUtf8Value(value.password, stream);
            StringCodec.writeUtf8Value(value.newPassword, stream);
        } else {
            // With the flag set to false, read expects exactly one password string.
            BooleanCodec.writeValue(false, stream);
            StringCodec.writeUtf8Value(((SshMsgUserAuthRequestPassword) message).password, stream);
        }
    }
}

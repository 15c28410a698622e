/*
 * Handles the fields of the keyboard-interactive method that follow the three common strings: a
 * US-ASCII language tag and then a UTF-8 submethods string, in the same order on read and on
 * write.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Method "keyboard-interactive" (RFC 4256 section 3.1): language tag, submethods.
 */
public class SshMsgUserAuthRequestKeyboardInteractiveCodec extends SshMsgUserAuthRequestMethodCodec {

    @Override
    public Message read(String username, String serviceName, InputStream stream) throws IOException {
        // The language tag comes first, so it must be read before the submethods string.
        String languageTag = StringCodec.readUsAsciiValue(stream);
        // The submethods string is read as UTF-8, which matches write.
        return new SshMsgUserAuthRequestKeyboardInteractive(username, serviceName, languageTag, StringCodec.readUtf8Value(stream));
    }

    @Override
    public void write(SshMsgUserAuthRequest<?> message, OutputStream stream) throws IOException {
        // Any other request type throws ClassCastException.
        SshMsgUserAuthRequestKeyboardInteractive value = (SshMsgUserAuthRequestKeyboardInteractive) message;
        // These fields are written in the same order and with the same encodings that read uses.
        StringCodec.writeUsAsciiValue(value.languageTag, stream);
        StringCodec.writeUtf8Value(value.submethods, stream);
    }
}

/*
 * Performs SSH "none" user authentication: it sends a user-auth request carrying only the username
 * and the target service, then reads one reply and passes it to assertSuccess. applyTo runs init
 * first, which registers this provider's codec entries on the session's message codec after the
 * superclass setup. sendRequest relies on that order to encode the request and decode the reply.
 * The default provider comes from PasswordAuthenticationMessages, whose tables include the none
 * request codec.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Checks;

public class NoneClientAuthentication extends AbstractClientAuthentication {

    private final String username;

    public static NoneClientAuthentication defaultAuthentication(String username) {
        return new NoneClientAuthentication(PasswordAuthenticationMessages.defaultMessages(), username);
    }
    public NoneClientAuthentication(MessageCodec$EntryProvider codecEntryProvider, String username) {
        super(codecEntryProvider);
        Checks.notNull(username);
        this.username = username;
    }
    @Override
    public void applyTo(TransportConnection connection, String service) throws Exception {
        init(connection);
        sendRequest(connection, service);
    }
    @Override
    public String toString() {
        // Reports username, banner and bannerLanguageTag between label strings, each value
        // followed by a quote; the banner fields come from the superclass.
        return strings[1] + username + '\'' + strings[2] + banner + '\'' + strings[0] + bannerLanguageTag + '\'' + '}';
    }

    @Override
    protected void init(TransportConnection connection) {
        super.init(connection);
        // Registers the entries on the session's messageCodec before any request is written.
        codecEntryProvider.setup(connection.session().messageCodec);
    }
    private void sendRequest(TransportConnection connection, String service) throws Exception {
        connection.write(new SshMsgUserAuthRequestNone(username, service));
        // Reads one reply with receive and hands it to assertSuccess; an exception from either
        // propagates out of applyTo.
        assertSuccess(receive(connection));
    }

    private static final String[] strings = new String[3];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
    }

    // Decodes an obfuscated string literal with a repeating XOR key.
    private static String decode(String value) {
        // Each character is XORed with a key chosen by index % 5, so positions 0, 5 and 10 share a
        // key, and the result is interned.
        char[] chars = value.toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            char c = chars[index];
            switch (index % 5) {
                case 0:
                    c ^= 'x';
                    break;
                case 1:
                    c ^= '\025';
                    break;
                case 2:
                    c ^= 'B';
                    break;
                case 3:
                    c ^= 'y';
                    break;
                default:
                    c ^= '/';
            }
            chars[index] = c;
        }
        return new String(chars).intern();
    }
}

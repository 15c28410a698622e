/*
 * Performs SSH password user authentication. applyTo first runs init, which registers the
 * provider's codec entries on the session's message codec. It then writes a single password
 * request carrying username, service and password. The one reply it reads goes straight to
 * assertSuccess, with no other handling in this class. The default provider comes from
 * PasswordAuthenticationMessages.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Checks;

public class PasswordClientAuthentication extends AbstractClientAuthentication {

    /**
     * Both credentials are final and must be non-null when constructed, and the same values are
     * sent on every applyTo call.
     */
    private final String username;
    private final String password;

    public static PasswordClientAuthentication defaultAuthentication(String username, String password) {
        return new PasswordClientAuthentication(PasswordAuthenticationMessages.defaultMessages(), username, password);
    }
    public PasswordClientAuthentication(MessageCodec$EntryProvider codecEntryProvider, String username, String password) {
        super(codecEntryProvider);
        Checks.notNull(username);
        this.username = username;
        Checks.notNull(password);
        this.password = password;
    }
    @Override
    public void applyTo(TransportConnection connection, String service) throws Exception {
        init(connection);
        sendRequest(connection, service);
    }
    @Override
    public String toString() {
        boolean flag = AbstractClientAuthentication.flowFlag;
        // Builds the text from username, banner and bannerLanguageTag with label strings; the
        // password field is never part of the text.
        String toString = strings[0] + username + '\'' + strings[2]
                + strings[3] + banner + '\'' + strings[1] + bannerLanguageTag + '\'' + '}';
        if (Message.flowCounter != 0) {
            AbstractClientAuthentication.flowFlag = !flag;
        }
        return toString;
    }
    @Override
    protected void init(TransportConnection connection) {
        super.init(connection);
        // Registers the entries on the session's messageCodec before the request is written, which
        // sendRequest depends on.
        codecEntryProvider.setup(connection.session().messageCodec);
    }
    private void sendRequest(TransportConnection connection, String service) throws Exception {
        // The message constructor takes username, then service, then password.
        connection.write(new SshMsgUserAuthRequestPassword(username, service, password));
        assertSuccess(receive(connection));
    }

    private static final String[] strings = new String[4];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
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
                    c ^= '#';
                    break;
                case 1:
                    c ^= 'a';
                    break;
                case 2:
                    c ^= 5;
                    break;
                case 3:
                    c ^= ' ';
                    break;
                default:
                    c ^= 'g';
            }
            chars[index] = c;
        }
        return new String(chars).intern();
    }
}

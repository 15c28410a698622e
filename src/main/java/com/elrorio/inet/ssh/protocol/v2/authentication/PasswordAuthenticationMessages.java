/*
 * Supplies the codec registrations for password user authentication. Message 50 maps to a
 * user-auth request codec that picks, by method-name string, the none request codec or the
 * password request codec. The password codec covers both SshMsgUserAuthRequestPassword and
 * SshMsgUserAuthRequestNewPassword. Message 60 maps to the password-change-request codec, unlike
 * KeyboardInteractiveMessages, which binds 60 to the info request. The static init applies these
 * tables directly, while defaultMessages builds an instance carrying the combined tables for
 * setup.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPasswdChangeReqCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPasswordCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.util.Checks;
import com.elrorio.util.CollectionUtils;

import java.util.Collection;

public class PasswordAuthenticationMessages implements MessageCodec$EntryProvider {

    /**
     * Filled here, above METHOD_ENTRIES, because static initializers run in text order and the
     * tables read these elements.
     */
    private static final String[] strings = new String[2];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
    }

    /**
     * Lists three request classes; the new-password variant shares the password method entry, so
     * both travel under one method name.
     */
    public static final Class[] REQUEST_TYPES = new Class[] {
        SshMsgUserAuthRequestNone.class,
        SshMsgUserAuthRequestPassword.class,
        SshMsgUserAuthRequestNewPassword.class
    };

    public static final SshMsgUserAuthRequestCodec$Entry[] METHOD_ENTRIES = new SshMsgUserAuthRequestCodec$Entry[] {
        new SshMsgUserAuthRequestCodec$Entry(strings[1], new SshMsgUserAuthRequestNoneCodec(), SshMsgUserAuthRequestNone.class),
        new SshMsgUserAuthRequestCodec$Entry(strings[0], new SshMsgUserAuthRequestPasswordCodec(), SshMsgUserAuthRequestPassword.class, SshMsgUserAuthRequestNewPassword.class),
    };

    /**
     * Holds no message-61 entry, unlike the keyboard-interactive table.
     */
    public static final MessageCodec$Entry[] ENTRIES = new MessageCodec$Entry[] {
        new MessageCodec$Entry(50, new SshMsgUserAuthRequestCodec(METHOD_ENTRIES), REQUEST_TYPES),
        new MessageCodec$Entry(60, new SshMsgUserAuthPasswdChangeReqCodec(), SshMsgUserAuthPasswdChangeReq.class),
    };

    private final MessageCodec$Entry[] entries;
    /**
     * Chains the calls: the value returned by codec.set(ENTRIES) is what
     * AuthenticationMessages.init receives and what this method returns.
     */
    public static MessageCodec init(MessageCodec codec) {
        return AuthenticationMessages.init(codec.set(ENTRIES));
    }
    /**
     * Orders AuthenticationMessages.ENTRIES before this class's ENTRIES, the reverse of the order
     * init applies them in.
     */
    public static PasswordAuthenticationMessages defaultMessages() {
        Collection entries = CollectionUtils.flatten(new MessageCodec$Entry[][]{AuthenticationMessages.ENTRIES, PasswordAuthenticationMessages.ENTRIES});
        return new PasswordAuthenticationMessages((MessageCodec$Entry[]) entries.toArray(new MessageCodec$Entry[entries.size()]));
    }
    /**
     * Stores the array reference as given, so later writes to the caller's array are seen by
     * setup.
     */
    public PasswordAuthenticationMessages(MessageCodec$Entry... entries) {
        Checks.notNull(entries);
        this.entries = entries;
    }
    @Override
    public MessageCodec setup(MessageCodec codec) {
        return codec.set(entries);
    }

    // Decodes an obfuscated string literal with a repeating XOR key.
    private static String decode(String value) {
        // Each character is XORed with a key chosen by index % 5, repeating every five positions,
        // and the result is interned.
        char[] chars = value.toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            char c = chars[index];
            switch (index % 5) {
                case 0:
                    c ^= 'd';
                    break;
                case 1:
                    c ^= '!';
                    break;
                case 2:
                    c ^= 'S';
                    break;
                case 3:
                    c ^= 'P';
                    break;
                default:
                    c ^= '<';
            }
            chars[index] = c;
        }
        return new String(chars).intern();
    }
}

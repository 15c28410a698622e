/*
 * Supplies the message-codec registrations a client needs for keyboard-interactive user
 * authentication. Message number 50 maps to a user-auth request codec, which picks the none or the
 * keyboard-interactive request codec by method-name string. Numbers 60 and 61 map to the info
 * request and info response codecs. defaultMessages joins these tables with
 * AuthenticationMessages.ENTRIES into one array. setup hands that array to a MessageCodec through
 * set and returns what set returns.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthInfoRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthInfoResponseCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestKeyboardInteractiveCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.util.Checks;
import com.elrorio.util.CollectionUtils;

import java.util.Collection;

public class KeyboardInteractiveMessages implements MessageCodec$EntryProvider {

    /**
     * Holds the method-name strings that METHOD_ENTRIES reads. Static initializers run in text
     * order, so this array must be declared and filled above those tables, or they would read null
     * elements.
     */
    private static final String[] strings = new String[2];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
    }

    /**
     * Lists every request class the message-50 codec carries; it is passed as the type list of the
     * first ENTRIES element.
     */
    public static final Class[] REQUEST_TYPES = new Class[] {
        SshMsgUserAuthRequestNone.class,
        SshMsgUserAuthRequestKeyboardInteractive.class
    };

    /**
     * Each element pairs a method-name string with the codec for that method and the message class
     * it encodes.
     */
    public static final SshMsgUserAuthRequestCodec$Entry[] METHOD_ENTRIES = new SshMsgUserAuthRequestCodec$Entry[] {
        new SshMsgUserAuthRequestCodec$Entry(strings[1], new SshMsgUserAuthRequestNoneCodec(), SshMsgUserAuthRequestNone.class),
        new SshMsgUserAuthRequestCodec$Entry(strings[0], new SshMsgUserAuthRequestKeyboardInteractiveCodec(), SshMsgUserAuthRequestKeyboardInteractive.class),
    };

    public static final MessageCodec$Entry[] ENTRIES = new MessageCodec$Entry[] {
        new MessageCodec$Entry(50, new SshMsgUserAuthRequestCodec(METHOD_ENTRIES), REQUEST_TYPES),
        new MessageCodec$Entry(60, new SshMsgUserAuthInfoRequestCodec(), SshMsgUserAuthInfoRequest.class),
        new MessageCodec$Entry(61, new SshMsgUserAuthInfoResponseCodec(), SshMsgUserAuthInfoResponse.class),
    };

    private final MessageCodec$Entry[] entries;
    /**
     * Builds a provider from AuthenticationMessages.ENTRIES followed by this class's ENTRIES,
     * flattened into one array sized from the collection.
     */
    public static KeyboardInteractiveMessages defaultMessages() {
        Collection entries = CollectionUtils.flatten(new MessageCodec$Entry[][]{AuthenticationMessages.ENTRIES, KeyboardInteractiveMessages.ENTRIES});
        return new KeyboardInteractiveMessages((MessageCodec$Entry[]) entries.toArray(new MessageCodec$Entry[entries.size()]));
    }
    /**
     * Stores the array reference as given, so later writes to the caller's array are seen by
     * setup.
     */
    public KeyboardInteractiveMessages(MessageCodec$Entry... entries) {
        Checks.notNull(entries);
        this.entries = entries;
    }
    @Override
    public MessageCodec setup(MessageCodec codec) {
        return codec.set(entries);
    }

    // Decodes an obfuscated string literal with a repeating XOR key.
    private static String decode(String value) {
        // Each character is XORed in place and the resulting string is interned.
        char[] chars = value.toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            char c = chars[index];
            // Picks the key by index % 5: positions 0, 5 and 10 share one key, positions 1, 6 and
            // 11 share the next, and so on.
            switch (index % 5) {
                case 0:
                    c ^= 0x55;
                    break;
                case 1:
                    c ^= 0x05;
                    break;
                case 2:
                    c ^= 0x54;
                    break;
                case 3:
                    c ^= 0x26;
                    break;
                default:
                    c ^= '\023';
            }
            chars[index] = c;
        }
        return new String(chars).intern();
    }
}

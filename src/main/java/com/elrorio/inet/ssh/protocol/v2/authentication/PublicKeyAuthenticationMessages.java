/*
 * Builds codec tables for user-authentication messages offering only the none and public-key
 * methods, in a static initializer run at class load. Decoded method names, a shared public-key
 * codec and a signature codec feed the per-method request codecs, which are joined under message
 * number 50. Message number 60 is bound to the PK_OK codec in the same ENTRIES array. init applies
 * ENTRIES plus the base authentication entries to a given MessageCodec, while defaultMessages
 * gathers the same two sets into an instance whose setup applies them later.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPkOkCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.util.CollectionUtils;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

import java.security.PublicKey;
import java.util.Collection;

public class PublicKeyAuthenticationMessages implements MessageCodec$EntryProvider {

    /**
     * Method names: index 0 goes to the public-key entry and index 1 to the none entry.
     */
    private static final String[] strings;

    public static final MessageCodec$Entry[] ENTRIES;

    /**
     * Used by both the public-key request codec and the PK_OK codec, so keys are encoded alike in
     * both messages.
     */
    public static final Codec<PublicKey> PUBLIC_KEY_CODEC;
    public static final Codec<Signature> SIGNATURE_CODEC;
    /**
     * The three classes the message-50 codec accepts; each appears in exactly one METHOD_ENTRIES
     * entry.
     */
    public static final Class[] REQUEST_TYPES;
    public static final SshMsgUserAuthRequestCodec$Entry[] METHOD_ENTRIES;

    static {
        // Decoded first because METHOD_ENTRIES reads these strings by index.
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;

        PUBLIC_KEY_CODEC = PublicKeys.initDefault(new PublicKeyCodec());
        SIGNATURE_CODEC = Signatures.init(new SignatureCodec());

        REQUEST_TYPES = new Class[]{
                SshMsgUserAuthRequestNone.class,
                SshMsgUserAuthRequestPublicKey.class,
                SshMsgUserAuthRequestPublicKeySignature.class
        };

        // strings[1] names the none method and strings[0] the public-key method, the reverse of
        // array order. The public-key codec covers both the unsigned query class and the signed
        // request class.
        METHOD_ENTRIES = new SshMsgUserAuthRequestCodec$Entry[]{
                new SshMsgUserAuthRequestCodec$Entry(
                        strings[1],
                        new SshMsgUserAuthRequestNoneCodec(),
                        SshMsgUserAuthRequestNone.class
                ),
                new SshMsgUserAuthRequestCodec$Entry(
                        strings[0],
                        new SshMsgUserAuthRequestPublicKeyCodec(
                                PUBLIC_KEY_CODEC,
                                SIGNATURE_CODEC
                        ),
                        SshMsgUserAuthRequestPublicKey.class,
                        SshMsgUserAuthRequestPublicKeySignature.class
                )
        };


        // Unlike the password-and-public-key table, this ENTRIES array includes the message-60
        // PK_OK entry, so init and defaultMessages register it.
        ENTRIES = new MessageCodec$Entry[]{
                new MessageCodec$Entry(
                        50,
                        new SshMsgUserAuthRequestCodec(METHOD_ENTRIES),
                        REQUEST_TYPES
                ),
                new MessageCodec$Entry(
                        60,
                        new SshMsgUserAuthPkOkCodec(PUBLIC_KEY_CODEC),
                        SshMsgUserAuthPkOk.class
                )
        };


    }


    // XOR-decodes an embedded string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            char c = chars[i];
            char key;
            // Index i uses the (i % 5)th key value; for example, index 6 gives 6 % 5 = 1, so the
            // case 1 value is used.
            switch(i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 102;
            }

            chars[i] = (char)(c ^ key);
        }

        // Interned, so equal results share one String instance.
        return (new String(chars)).intern();
    }

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    private final MessageCodec$Entry[] entries;

    // -----------------------------------------------------------------------
    // Instantiation
    // -----------------------------------------------------------------------

    public static MessageCodec init(MessageCodec codec) {
        // This class's ENTRIES are set first, and the returned codec then receives the base
        // entries from AuthenticationMessages.init.
        return AuthenticationMessages.init(codec
                .set(ENTRIES));
    }

    public static PublicKeyAuthenticationMessages defaultMessages() {
        // The base entries come first, then ENTRIES, copied into an array sized to the collection.
        Collection<MessageCodec$Entry> entries = CollectionUtils
                .flatten(new MessageCodec$Entry[][]{AuthenticationMessages.ENTRIES, ENTRIES});
        return new PublicKeyAuthenticationMessages(entries
                .toArray(new MessageCodec$Entry[entries.size()]));
    }

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    public PublicKeyAuthenticationMessages(MessageCodec$Entry... entries) {
        Checks.notNull(entries);
        // The caller's array is kept without a copy, so later changes to it reach setup.
        this.entries = entries;
    }

    // -----------------------------------------------------------------------
    // MessageCodec$EntryProvider implementation
    // -----------------------------------------------------------------------

    @Override
    public MessageCodec setup(MessageCodec codec) {
        // Registers the stored entries on the given codec and returns the result of set.
        return codec.set(entries);
    }
}

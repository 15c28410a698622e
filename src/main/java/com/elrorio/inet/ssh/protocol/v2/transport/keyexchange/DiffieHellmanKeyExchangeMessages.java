/*
 * Registers the two message codecs of a fixed-group Diffie-Hellman exchange with a MessageCodec.
 * Number 30 maps to the init message and 31 to the reply, whose codec is built from the public-key
 * and signature codecs created once here. setup hands the whole entry array to MessageCodec.set
 * and returns that call's result.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhReplyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhReply;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

import java.security.PublicKey;

/**
 * Default set of messages for Diffie Hellman (DH) based key exchanges, used to encode/decode message packets.
 */
public class DiffieHellmanKeyExchangeMessages implements MessageCodec$EntryProvider {
    public static final Codec<PublicKey> PUBLIC_KEY_CODEC = PublicKeys.initDefault(new PublicKeyCodec());
    public static final Codec<Signature> SIGNATURE_CODEC = Signatures.init(new SignatureCodec());

    /**
     * DiffieHellmanKeyGroupExchangeMessages binds numbers 30 and 31 to other classes, so the two
     * providers are alternative tables for the same numbers.
     */
    public static final MessageCodec$Entry[] ENTRIES = new MessageCodec$Entry[]{
        new MessageCodec$Entry(30, new SshMsgKexDhInitCodec(), SshMsgKexDhInit.class),
        new MessageCodec$Entry(31, new SshMsgKexDhReplyCodec(PUBLIC_KEY_CODEC, SIGNATURE_CODEC), SshMsgKexDhReply.class)
    };

    private final MessageCodec$Entry[] codecEntries;

    /**
     * Passes the static ENTRIES array itself, not a copy, so every default instance shares it.
     */
    public static DiffieHellmanKeyExchangeMessages defaultMessages() {
        return new DiffieHellmanKeyExchangeMessages(ENTRIES);
    }

    /**
     * The array, including one built from varargs, is stored as given, so later changes to its
     * elements show up in setup.
     */
    public DiffieHellmanKeyExchangeMessages(MessageCodec$Entry... codecEntries) {
        Checks.notNull(codecEntries);
        this.codecEntries = codecEntries;
    }

    @Override
    public MessageCodec setup(MessageCodec messageCodec) {
        return messageCodec.set(codecEntries);
    }
}

/*
 * Registers the five message codecs of a Diffie-Hellman group exchange with a MessageCodec,
 * covering both the older single-size request and the newer request form. Entries 30 and 34 hold
 * the two request forms, 31 the group message, 32 the init message and 33 the reply. The reply
 * codec shares the public-key and signature codecs built once here. setup passes the entry array
 * to MessageCodec.set and returns that call's result.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexGroupCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexReplyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexRequestOldCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequestOld;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

import java.security.PublicKey;

/**
 * Default set of messages for Diffie Hellman (DH) group based key exchanges, used to encode/decode message packets.
 */
public class DiffieHellmanKeyGroupExchangeMessages implements MessageCodec$EntryProvider {
    public static final Codec<PublicKey> PUBLIC_KEY_CODEC = PublicKeys.initDefault(new PublicKeyCodec());
    public static final Codec<Signature> SIGNATURE_CODEC = Signatures.init(new SignatureCodec());

    /**
     * Entries are not listed in numeric order: 30 (old request) comes before 34 (request),
     * followed by 31 to 33. Numbers 30 and 31 are the same numbers that
     * DiffieHellmanKeyExchangeMessages binds to its init and reply classes.
     */
    public static final MessageCodec$Entry[] ENTRIES = new MessageCodec$Entry[]{
        new MessageCodec$Entry(30, new SshMsgKexDhGexRequestOldCodec(), SshMsgKexDhGexRequestOld.class),
        new MessageCodec$Entry(34, new SshMsgKexDhGexRequestCodec(), SshMsgKexDhGexRequest.class),
        new MessageCodec$Entry(31, new SshMsgKexDhGexGroupCodec(), SshMsgKexDhGexGroup.class),
        new MessageCodec$Entry(32, new SshMsgKexDhGexInitCodec(), SshMsgKexDhGexInit.class),
        new MessageCodec$Entry(33, new SshMsgKexDhGexReplyCodec(PUBLIC_KEY_CODEC, SIGNATURE_CODEC), SshMsgKexDhGexReply.class)
    };

    private final MessageCodec$Entry[] codecEntries;

    /**
     * Passes the static ENTRIES array itself rather than a copy, so every default instance shares
     * the same five entries.
     */
    public static DiffieHellmanKeyGroupExchangeMessages defaultMessages() {
        return new DiffieHellmanKeyGroupExchangeMessages(ENTRIES);
    }

    /**
     * The array is stored as given after a null check, so later changes to its elements show up in
     * setup.
     */
    public DiffieHellmanKeyGroupExchangeMessages(MessageCodec$Entry... codecEntries) {
        Checks.notNull(codecEntries);
        this.codecEntries = codecEntries;
    }

    @Override
    public MessageCodec setup(MessageCodec messageCodec) {
        // All entries go to the codec in a single call; the provider keeps no state besides the
        // array.
        return messageCodec.set(codecEntries);
    }
}

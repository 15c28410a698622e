package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.Checks;

import java.util.List;

/**
 * The state of one SSH connection: codecs, the identification strings and KEXINIT messages of both
 * sides, the negotiated algorithms and the session identifier.
 */
public class Session {
    public final MessageCodec messageCodec;
    public final BinaryPacketCodec packetCodec;
    public final IdentificationString clientIdentificationString;
    public final IdentificationString serverIdentificationString;
    public SshMsgKexInit clientKexInitMessage;
    public SshMsgKexInit serverKexInitMessage;
    /** The negotiated names, in the order of the KEXINIT name-lists (kex, host key, ciphers, MACs, compressions). */
    public List<String> algorithms;
    /** The exchange hash of the first key exchange. */
    public byte[] sessionId;

    public Session(MessageCodec messageCodec, IdentificationString clientIdentificationString, IdentificationString serverIdentificationString) {
        Checks.notNull(messageCodec);
        this.messageCodec = messageCodec;
        this.packetCodec = new BinaryPacketCodec(messageCodec);
        this.clientIdentificationString = clientIdentificationString;
        this.serverIdentificationString = serverIdentificationString;
    }
}

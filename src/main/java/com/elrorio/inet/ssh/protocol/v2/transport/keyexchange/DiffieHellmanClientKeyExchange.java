/*
 * Runs the client side of fixed-group Diffie-Hellman key exchange. The factory methods bind the
 * group-1 or group-14 prime and generator; group 14 also passes a provider string, while group 1
 * passes null. exchangeKeys sets up the session codec, sends the client public value, reads the
 * server reply and checks the host key. It then derives the shared secret and the exchange hash
 * and verifies the server signature over that hash before returning. Key generation, secret
 * computation, hashing and SIGNER come from DiffieHellmanKeyExchange.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.Hash;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhReply;
import com.elrorio.util.port.channel.MessageReader;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class DiffieHellmanClientKeyExchange extends DiffieHellmanKeyExchange implements ClientKeyExchange {

    private static final String group14Provider = decode("");

    public static DiffieHellmanClientKeyExchange group1(MessageCodec$EntryProvider codecEntryProvider) {
        return new DiffieHellmanClientKeyExchange(codecEntryProvider, DiffieHellmanGroup.GROUP_1.p, DiffieHellmanGroup.GROUP_1.g, null);
    }

    public static DiffieHellmanClientKeyExchange group1() {
        return group1(DiffieHellmanKeyExchangeMessages.defaultMessages());
    }

    public static DiffieHellmanClientKeyExchange group14(MessageCodec$EntryProvider codecEntryProvider) {
        return new DiffieHellmanClientKeyExchange(codecEntryProvider, DiffieHellmanGroup.GROUP_14.p, DiffieHellmanGroup.GROUP_14.g, group14Provider);
    }

    public static DiffieHellmanClientKeyExchange group14() {
        return group14(DiffieHellmanKeyExchangeMessages.defaultMessages());
    }

    public DiffieHellmanClientKeyExchange(MessageCodec$EntryProvider codecEntryProvider, BigInteger p, BigInteger g, String provider) {
        super(codecEntryProvider, p, g, provider);
    }

    @Override
    public KeyExchangeResult exchangeKeys(MessageReader<Message> reader, ClientSession session, HostKeyVerificationService hostKeyVerifier) throws Exception {
        // Runs before the first write and read, so the codec is configured for the key exchange
        // messages they carry.
        codecEntryProvider.setup(session.messageCodec);
        KeyPair keyPair = generateKeyPair();
        // x stays local and is used only to compute the shared secret; e is sent to the server and
        // also goes into the exchange hash.
        BigInteger x = ((DHPrivateKey) keyPair.getPrivate()).getX();
        BigInteger e = ((DHPublicKey) keyPair.getPublic()).getY();
        reader.write(new SshMsgKexDhInit(e));
        // The cast throws ClassCastException if the server answers with any other message type.
        SshMsgKexDhReply msg = (SshMsgKexDhReply) reader.read();
        // assertKeyValid returns nothing, so it can only reject the host key by throwing, which
        // ends the exchange before any secret is computed.
        hostKeyVerifier.assertKeyValid(reader.remoteAddress().asInetAddress(), msg.hostKey);
        byte[] sharedSecret = computeSharedSecret(x, msg.f);
        Hash hash = createHash();
        // The inputs go in a fixed order: both identification strings, both KEXINIT payloads, the
        // host key blob, e, f and the shared secret. Reordering them changes the hash, and then
        // signature verification fails.
        byte[] exchangeHash = exchangeHashFor(
                hash,
                session.clientIdentificationString,
                session.serverIdentificationString,
                session.clientKexInitMessage,
                session.serverKexInitMessage,
                msg.hostKeyBlob,
                e,
                msg.f,
                sharedSecret);
        // verifySignature returns nothing, so a result is reached only if it completes without
        // throwing for this exact exchange hash.
        verifySignature(exchangeHash, msg.hostKey, msg.signature);
        return new KeyExchangeResult(hash, sharedSecret, exchangeHash, msg.hostKey);
    }

    /**
     * Protected so subclasses can replace signature checking; by default it delegates to the
     * inherited SIGNER.
     */
    protected void verifySignature(byte[] exchangeHash, PublicKey hostKey, Signature signature) throws Exception {
        SIGNER.assertSignatureValid(exchangeHash, hostKey, signature);
    }

    // Decodes an XOR-masked string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 21;
                    break;
            }
            // The key is chosen by character index mod 5; XOR is its own inverse.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

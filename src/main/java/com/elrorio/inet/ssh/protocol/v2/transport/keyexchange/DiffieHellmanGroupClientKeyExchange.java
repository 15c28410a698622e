/*
 * Runs the client side of Diffie-Hellman group exchange, in which the server picks the group
 * within size bounds the client requests. The bounds are fixed at construction and checked against
 * absolute limits; defaultExchange takes them from the bit lengths of the group 1, 14 and 18
 * primes. exchangeKeys sends the size request and checks the offered prime's length. It generates
 * a key pair in that group, exchanges public values and checks the host key. It then hashes the
 * transcript, including the requested sizes and the group, and verifies the server's signature.
 * The hash algorithm and provider are held by the superclass.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.Hash;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.util.port.channel.MessageReader;
import com.elrorio.util.Checks;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class DiffieHellmanGroupClientKeyExchange extends DiffieHellmanGroupKeyExchange implements ClientKeyExchange {

    /**
     * Derived from the group primes at class initialization rather than written as literals; the
     * constructor still checks them against the absolute limits.
     */
    public static final int DEFAULT_MIN = DiffieHellmanGroup.GROUP_1.p.bitLength();
    public static final int DEFAULT_N = DiffieHellmanGroup.GROUP_14.p.bitLength();
    public static final int DEFAULT_MAX = DiffieHellmanGroup.GROUP_18.p.bitLength();

    public static DiffieHellmanGroupClientKeyExchange defaultExchange(MessageCodec$EntryProvider codecEntryProvider, String hashAlgorithm, String provider) {
        return new DiffieHellmanGroupClientKeyExchange(codecEntryProvider, hashAlgorithm, provider, DEFAULT_MIN, DEFAULT_N, DEFAULT_MAX);
    }

    public static DiffieHellmanGroupClientKeyExchange defaultExchange(String hashAlgorithm, String provider) {
        return defaultExchange(DiffieHellmanKeyGroupExchangeMessages.defaultMessages(), hashAlgorithm, provider);
    }

    /**
     * Final, so the bounds sent in the request are exactly the ones hashed later; a mismatch would
     * break signature verification.
     */
    private final int minSize;
    private final int preferredSize;
    private final int maxSize;

    public DiffieHellmanGroupClientKeyExchange(MessageCodec$EntryProvider codecEntryProvider, String hashAlgorithm, String provider, int minSize, int n, int maxSize) {
        super(codecEntryProvider, hashAlgorithm, provider);
        // Requires 1024 <= minSize <= n <= maxSize <= 8192. For example, 1024, 2048, 8192 passes,
        // while 2048, 1024, 8192 fails because minSize exceeds n. minGroupSize and maxGroupSize
        // are declared further down but are compile-time constants, so reading them here is fine.
        Checks.isTrue(minGroupSize <= minSize && minSize <= n && n <= maxSize && maxSize <= maxGroupSize, strings[5]);
        this.minSize = minSize;
        preferredSize = n;
        this.maxSize = maxSize;
    }

    @Override
    public KeyExchangeResult exchangeKeys(MessageReader<Message> reader, ClientSession session, HostKeyVerificationService hostKeyVerifier) throws Exception {
        codecEntryProvider.setup(session.messageCodec);
        // The request carries min, preferred and max in that order; the server answers with the
        // group message read next.
        reader.write(new SshMsgKexDhGexRequest(minSize, preferredSize, maxSize));
        SshMsgKexDhGexGroup kexGroup = (SshMsgKexDhGexGroup) reader.read();
        // Rejects a prime whose bit length lies outside the requested bounds, using the
        // constructor's failure message. With bounds 1024 to 8192, a 768-bit prime fails here
        // before any key is generated.
        Checks.checkInRange(kexGroup.p.bitLength(), minSize, maxSize, strings[5]);
        // Keys are generated in the server-chosen group, and the same p is used for the shared
        // secret and the hash.
        KeyPair keyPair = generateKeyPair(kexGroup.p, kexGroup.g);
        BigInteger x = ((DHPrivateKey) keyPair.getPrivate()).getX();
        BigInteger e = ((DHPublicKey) keyPair.getPublic()).getY();
        reader.write(new SshMsgKexDhGexInit(e));
        // The cast throws ClassCastException if any other message type arrives.
        SshMsgKexDhGexReply msg = (SshMsgKexDhGexReply) reader.read();
        hostKeyVerifier.assertKeyValid(reader.remoteAddress().asInetAddress(), msg.hostKey);
        byte[] sharedSecret = computeSharedSecret(x, msg.f, kexGroup.p);
        Hash hash = createHash();
        // Unlike the fixed-group hash, this one inserts minSize, preferredSize, maxSize, p and g
        // between the host key blob and e; the order must match the server's or the signature
        // check fails.
        byte[] exchangeHash = exchangeHashFor(
                hash,
                session.clientIdentificationString,
                session.serverIdentificationString,
                session.clientKexInitMessage,
                session.serverKexInitMessage,
                msg.hostKeyBlob,
                minSize,
                preferredSize,
                maxSize,
                kexGroup.p,
                kexGroup.g,
                e,
                msg.f,
                sharedSecret);
        verifySignature(exchangeHash, msg.hostKey, msg.signature);
        return new KeyExchangeResult(hash, sharedSecret, exchangeHash, msg.hostKey);
    }

    @Override
    public String toString() {
        // Joins table labels with the hash algorithm and the provider, each followed by a single
        // quote, then the three size bounds and a closing brace.
        return strings[3] + hashAlgorithm + '\'' +
                strings[4] + provider + '\'' +
                strings[1] + minSize +
                strings[0] + preferredSize +
                strings[2] + maxSize + '}';
    }

    /**
     * Protected so subclasses can override signature checking; by default it delegates to the
     * inherited SIGNER.
     */
    protected void verifySignature(byte[] exchangeHash, PublicKey hostKey, Signature signature) throws Exception {
        SIGNER.assertSignatureValid(exchangeHash, hostKey, signature);
    }

    /**
     * Absolute limits in bits on any requested group size, enforced by the constructor.
     */
    private static final int minGroupSize = 1024;
    private static final int maxGroupSize = 8192;
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Decodes an XOR-masked string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 98;
                    break;
            }
            // The key cycles over character index mod 5; the result is interned.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

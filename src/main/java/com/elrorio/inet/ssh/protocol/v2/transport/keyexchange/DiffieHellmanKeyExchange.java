/*
 * Supplies the arithmetic and encoding steps for a Diffie-Hellman exchange over one fixed group. p
 * and g are set at construction and reused by every call, and the hash algorithm is a static
 * constant rather than a per-instance choice. generateKeyPair supplies the local exponent and
 * public value, and computeSharedSecret turns the peer's value into the mpint-encoded k.
 * exchangeHashFor then hashes the session data together with e, f and k, using a digest from
 * createHash. Unlike the group-exchange variant, the hash input carries no group sizes, p or g.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.HashFactory;
import com.elrorio.crypto.ProviderHashFactory;
import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.IdentificationStringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.GrowableByteArrayOutputStream;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * General Diffie-Hellman (DH) key exchange.
 */
public abstract class DiffieHellmanKeyExchange {
    protected static final String KEY_ALGORITHM;
    protected static final String HASH_ALGORITHM;
    protected static final int MAX_KEY_GENERATION_ATTEMPTS = 100;
    protected static final Codec<PublicKey> PUBLIC_KEY_CODEC;
    protected static final Signer SIGNER;

    protected final MessageCodec$EntryProvider codecEntryProvider;
    protected final BigInteger p;
    protected final BigInteger g;
    protected final String provider;

    private static final String[] STRINGS;

    /**
     * codecEntryProvider, p and g are null-checked; provider may be null, in which case
     * generateKeyPair uses the default provider lookup.
     */
    public DiffieHellmanKeyExchange(MessageCodec$EntryProvider codecEntryProvider, BigInteger p, BigInteger g, String provider) {
        Checks.notNull(codecEntryProvider);
        this.codecEntryProvider = codecEntryProvider;
        Checks.notNull(p);
        this.p = p;
        Checks.notNull(g);
        this.g = g;
        this.provider = provider;
    }

    @Override
    public String toString() {
        StringBuilder returnValue = new StringBuilder();
        returnValue.append(STRINGS[3]).append(p);
        returnValue.append(STRINGS[1]).append(g);
        returnValue.append(STRINGS[2]).append(provider).append('\'');
        returnValue.append('}');
        return returnValue.toString();
    }

    /**
     * The generator is initialized with this instance's fixed p and g. Candidates are drawn until
     * publicKeyValid accepts one, at most MAX_KEY_GENERATION_ATTEMPTS (100) times, after which a
     * plain Exception is thrown.
     */
    protected KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator keyPairGenerator = provider == null ? KeyPairGenerator.getInstance(KEY_ALGORITHM) : KeyPairGenerator.getInstance(KEY_ALGORITHM, provider);

        keyPairGenerator.initialize(new DHParameterSpec(p, g));

        for (int i = 0; i < MAX_KEY_GENERATION_ATTEMPTS; i++) {
            KeyPair kp = keyPairGenerator.genKeyPair();
            BigInteger e = ((DHPublicKey) kp.getPublic()).getY();
            if (publicKeyValid(e)) return kp;
        }
        throw new Exception(STRINGS[0]);
    }

    /**
     * The bounds come from the field p, so only public values with 1 < e < p - 1 pass; for p = 23,
     * e must be between 2 and 21.
     */
    protected boolean publicKeyValid(BigInteger e) {
        return e.compareTo(BigInteger.ONE) > 0 && e.compareTo(p.subtract(BigInteger.ONE)) < 0;
    }

    /**
     * The algorithm is the static HASH_ALGORITHM, so every instance of this class hashes with the
     * same algorithm and only the provider varies.
     */
    protected ProviderHashFactory createHash() throws Exception {
        return ProviderHashFactory.forAlgorithm(HASH_ALGORITHM, provider);
    }

    /**
     * Returns the mpint encoding of f^x mod p with the fixed p. For f = 5, x = 2 and p = 23, 25
     * mod 23 = 2, so the result is the mpint encoding of 2.
     */
    protected byte[] computeSharedSecret(BigInteger x, BigInteger f) throws Exception {
        BigInteger k = f.modPow(x, p);
        GrowableByteArrayOutputStream buffer = new GrowableByteArrayOutputStream();
        MpintCodec.writeValue(k, buffer);
        return buffer.toByteArray();
    }

    /**
     * The hash input order is fixed: client and server identification strings, client and server
     * KEXINIT payloads, the host key blob, then e and f as mpints, and finally k. Any change in
     * order or encoding changes the digest.
     */
    protected byte[] exchangeHashFor(HashFactory hash, IdentificationString clientIdentification, IdentificationString serverIdentification, SshMsgKexInit clientKexInit, SshMsgKexInit serverKexInit,
                           byte[] hostKeyBlob, BigInteger e, BigInteger f, byte[] k) throws Exception {
        GrowableByteArrayOutputStream buffer = new GrowableByteArrayOutputStream();

        StringCodec.writeValue(IdentificationStringCodec.formatForDHKeyExchange(clientIdentification), buffer);
        StringCodec.writeValue(IdentificationStringCodec.formatForDHKeyExchange(serverIdentification), buffer);
        StringCodec.writeValue(clientKexInit.rawData, buffer);
        StringCodec.writeValue(serverKexInit.rawData, buffer);
        StringCodec.writeValue(hostKeyBlob, buffer);
        MpintCodec.writeValue(e, buffer);
        MpintCodec.writeValue(f, buffer);

        // k is written raw because computeSharedSecret has already encoded it as an mpint.
        buffer.write(k);

        // Hashes only the bytes written so far (getCount()), not the whole backing array.
        return hash.create().update(buffer.getBuffer(), 0, buffer.getCount()).digest();
    }

    /**
     * Produces the host key bytes that exchangeHashFor writes as the host key string, using the
     * shared static codec.
     */
    protected byte[] hostKeyBlobFor(PublicKey hostKey) throws Exception {
        GrowableByteArrayOutputStream buffer = new GrowableByteArrayOutputStream();
        PUBLIC_KEY_CODEC.write(hostKey, buffer);
        return buffer.toByteArray();
    }

    // Text constants are stored XOR-masked and unmasked at class load.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;break;
                case 1:
                    key = 49;break;
                case 2:
                    key = 42;break;
                case 3:
                    key = 37;break;
                default:
                    key = 17;break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    static {
        // Constants are unmasked first; STRINGS holds the toString labels and the key-generation
        // error message.
        KEY_ALGORITHM = decode("");
        HASH_ALGORITHM = decode("");
        String[] strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        STRINGS = strings;
        PUBLIC_KEY_CODEC = PublicKeys.initDefault(new PublicKeyCodec());
        SIGNER = Signers.initSha1Default(new ComponentSigner());
    }
}

/*
 * Supplies the shared arithmetic and encoding steps for a Diffie-Hellman exchange in which the
 * group (p, g) is passed on each call rather than fixed at construction. A subclass generates its
 * key pair with generateKeyPair, derives the mpint-encoded secret with computeSharedSecret, and
 * encodes the host key with hostKeyBlobFor. It then feeds these, together with the group sizes,
 * into exchangeHashFor using a hash from createHash. Each instance holds only the hash algorithm
 * and an optional provider name; the key algorithm, codecs and text constants are static and set
 * once in the static initializer.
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
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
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
 * Group based Diffie-Hellman (DH) key exchange.
 */
public abstract class DiffieHellmanGroupKeyExchange {
    protected static final String KEY_ALGORITHM;
    protected static final int MAX_KEY_GENERATION_ATTEMPTS = 100;
    protected static final Codec<PublicKey> PUBLIC_KEY_CODEC;
    protected static final Signer SIGNER;

    protected final MessageCodec$EntryProvider codecEntryProvider;
    protected final String hashAlgorithm;
    protected final String provider;

    private static final String[] STRINGS;

    /**
     * codecEntryProvider and hashAlgorithm are null-checked. provider may be null, in which case
     * generateKeyPair uses the default provider lookup and createHash passes the null on to
     * ProviderHashFactory.
     */
    public DiffieHellmanGroupKeyExchange(MessageCodec$EntryProvider codecEntryProvider, String hashAlgorithm, String provider) {
        Checks.notNull(codecEntryProvider);
        this.codecEntryProvider = codecEntryProvider;
        Checks.notNull(hashAlgorithm);
        this.hashAlgorithm = hashAlgorithm;
        this.provider = provider;
    }

    @Override
    public String toString() {
        StringBuilder returnValue = new StringBuilder();
        // A null provider is appended as the text null, because StringBuilder.append accepts null
        // strings.
        returnValue.append(STRINGS[1]).append(hashAlgorithm).append('\'');
        returnValue.append(STRINGS[0]).append(provider).append('\'');
        returnValue.append('}');
        return returnValue.toString();
    }

    /**
     * A fresh generator is built on each call and initialized with the caller's group, so
     * successive calls may use different p and g values. Each candidate public value y is checked
     * with publicKeyValid. Up to MAX_KEY_GENERATION_ATTEMPTS (100) pairs are drawn; if none
     * passes, a plain Exception is thrown instead of returning an out-of-range key.
     */
    protected KeyPair generateKeyPair(BigInteger p, BigInteger g) throws Exception {
        KeyPairGenerator keyPairGenerator = provider == null ? KeyPairGenerator.getInstance(KEY_ALGORITHM) : KeyPairGenerator.getInstance(KEY_ALGORITHM, provider);

        keyPairGenerator.initialize(new DHParameterSpec(p, g));

        for (int i = 0; i < MAX_KEY_GENERATION_ATTEMPTS; i++) {
            KeyPair kp = keyPairGenerator.genKeyPair();
            BigInteger e = ((DHPublicKey) kp.getPublic()).getY();
            if (publicKeyValid(e, p)) return kp;
        }
        throw new Exception(STRINGS[2]);
    }

    /**
     * Accepts e only in the open range 1 < e < p - 1, which excludes 0, 1, p - 1 and anything at
     * or above p. For p = 23 the accepted values are 2 through 21, so e = 1 and e = 22 both fail.
     */
    protected boolean publicKeyValid(BigInteger e, BigInteger p) {
        return e.compareTo(BigInteger.ONE) > 0 && e.compareTo(p.subtract(BigInteger.ONE)) < 0;
    }

    /**
     * Builds a new factory on each call from this instance's hash algorithm and provider;
     * exchangeHashFor calls create() on it to obtain a fresh digest.
     */
    protected ProviderHashFactory createHash() throws Exception {
        return ProviderHashFactory.forAlgorithm(hashAlgorithm, provider);
    }

    /**
     * Computes k = f^x mod p, where x is the local private exponent and f is the peer's public
     * value, and returns k already encoded as an mpint. For f = 8, x = 3 and p = 23, 8^3 = 512 and
     * 512 mod 23 = 6, so the result is the mpint encoding of 6.
     */
    protected byte[] computeSharedSecret(BigInteger x, BigInteger f, BigInteger p) throws Exception {
        BigInteger k = f.modPow(x, p);
        GrowableByteArrayOutputStream buffer = new GrowableByteArrayOutputStream();
        MpintCodec.writeValue(k, buffer);
        return buffer.toByteArray();
    }

    /**
     * Writes the hash input in a fixed order: both identification strings, both raw KEXINIT
     * payloads and the host key blob as strings, then the group sizes as uint32, then p, g, e and
     * f as mpints, and finally k. Changing the order or the encoding of any step changes the
     * digest.
     */
    protected byte[] exchangeHashFor(HashFactory hash, IdentificationString clientIdentification, IdentificationString serverIdentification, SshMsgKexInit clientKexInit, SshMsgKexInit serverKexInit,
                           byte[] hostKeyBlob, Integer minGroupSize, Integer preferredGroupSize, Integer maxGroupSize, BigInteger p, BigInteger g, BigInteger e,
                           BigInteger f, byte[] k) throws Exception {
        GrowableByteArrayOutputStream buffer = new GrowableByteArrayOutputStream();

        StringCodec.writeValue(IdentificationStringCodec.formatForDHKeyExchange(clientIdentification), buffer);
        StringCodec.writeValue(IdentificationStringCodec.formatForDHKeyExchange(serverIdentification), buffer);
        StringCodec.writeValue(clientKexInit.rawData, buffer);
        StringCodec.writeValue(serverKexInit.rawData, buffer);
        StringCodec.writeValue(hostKeyBlob, buffer);

        // Null minimum and maximum sizes are left out entirely, so a call carrying only the
        // preferred size hashes one uint32 where a full request hashes three.
        if (minGroupSize != null) Uint32Codec.writeValue(minGroupSize, buffer);
        Uint32Codec.writeValue(preferredGroupSize, buffer);
        if (maxGroupSize != null) Uint32Codec.writeValue(maxGroupSize, buffer);
        MpintCodec.writeValue(p, buffer);
        MpintCodec.writeValue(g, buffer);
        MpintCodec.writeValue(e, buffer);
        MpintCodec.writeValue(f, buffer);

        // k arrives from computeSharedSecret already mpint-encoded, so it is copied as is; passing
        // it through MpintCodec again would encode it twice.
        buffer.write(k);

        // Hashes only the first getCount() bytes of the backing array, not any spare capacity
        // beyond them.
        return hash.create().update(buffer.getBuffer(), 0, buffer.getCount()).digest();
    }

    /**
     * Encodes the host key with the shared static codec; exchangeHashFor writes the resulting
     * bytes as the host key string.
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
                    key = 11;break;
                case 1:
                    key = 84;break;
                case 2:
                    key = 95;break;
                case 3:
                    key = 45;break;
                default:
                    key = 20;break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    static {
        // Text constants are unmasked before the codecs are built; STRINGS supplies the toString
        // labels and the key-generation error message.
        KEY_ALGORITHM = decode("");
        String[] strings = new String[3];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        STRINGS = strings;
        PUBLIC_KEY_CODEC = PublicKeys.initDefault(new PublicKeyCodec());
        SIGNER = Signers.initSha1Default(new ComponentSigner());
    }
}

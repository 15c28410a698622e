/*
 * Runs one side of an SSH Diffie-Hellman key exchange, as client or server, and returns a
 * KeyCreator built from the shared secret and the exchange hash. Both run methods follow the same
 * order. First they generate an ephemeral key pair, then trade public values through message types
 * 30 and 31, then compute the shared secret, then fix the server host key, and finally hash.
 * computeExchangeHash reads publicValue, remotePublicValue, serverHostKey and sharedSecret, so it
 * must run after all four are set. Instance fields are overwritten on every run, and both run
 * methods are synchronized on the instance.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DHKeyExchange extends KeyExchange {

    public static final String ALGORITHM = "";
    private static final String defaultKeyPairAlgorithm = "";
    private static final String digestAlgorithm = "";

    /**
     * These group parameters are shared by all instances: generator 2 and a prime parsed as
     * hexadecimal from strings[4]. The static block builds them once.
     */
    private static final DHParameterSpec dhParameterSpec;
    private static final String[] strings = new String[]{
            "",
            "",
            "",
            "",
            ""
    };
    private static final BigInteger generator;
    private static final BigInteger prime;

    static {
        generator = BigInteger.valueOf(2);
        prime = new BigInteger(strings[4], 16);
        dhParameterSpec = new DHParameterSpec(prime, generator);
    }

    /**
     * Holds the ephemeral pair from generateKeyPair; computeSharedSecret takes its private X as
     * the exponent.
     */
    private KeyPair keyPair = null;
    private BigInteger publicValue = null;             	// e
    private BigInteger remotePublicValue = null;   		// f
    private final MessageDigest digest;

    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;               // our H
    private byte[] serverHostKey = null;

    /**
     * Throws KeyExchangeException if the digest algorithm is unavailable, before any message types
     * are registered.
     */
    public DHKeyExchange(Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);
        try {
            digest = MessageDigest.getInstance(digestAlgorithm);

        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }

        registerMessages();
    }

    /**
     * Maps message ids 30 and 31 on the transport to the init and reply classes.
     */
    private void registerMessages() {
        transport.registerMessage(30, SshMsgKexDhInit.class);
        transport.registerMessage(31, SshMsgKexDhReply.class);
    }

    @Override
    public synchronized KeyCreator runClient(boolean verifyReply, KeyFormat keyFormat) throws IOException {
        generateKeyPair();

        publicValue = ((DHPublicKey)keyPair.getPublic()).getY();

        SshMsgKexDhInit msg1 = new SshMsgKexDhInit(publicValue);
        transport.sendMessage(msg1);

        // The next incoming message must be the reply; checkReplyType throws on any other type.
        Message msg2 = transport.receiveMessage();
        checkReplyType(msg2);

        SshMsgKexDhReply reply = (SshMsgKexDhReply)msg2;

        remotePublicValue = reply.getF();
        // The shared secret is computed before the host key is looked at, so an out-of-range f
        // fails first.
        computeSharedSecret(remotePublicValue);
        
        serverHostKey = reply.getServerHostKey();
        verifyHostKey();
        computeExchangeHash();

        // When verifyReply is false, the reply's signature over H is not checked.
        if (verifyReply) {
            keyFormat.verifySignature(keyFormat.getSignatureFrom(reply.getSignature()), exchangeHash, keyFormat.getKeyFrom(serverHostKey));
        }

        // KeyCreator receives the same MessageDigest instance that produced H.
        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, digest);
        return keyCreator;
    }

    /**
     * Any exception from the verifier is replaced by an InvalidHostKeyException with a fixed
     * message, so the original cause is not kept.
     */
    private void verifyHostKey() throws TransportException {
        HostKeyVerifier verifier = transport.getHostKeyVerifier();
        InetAddress address = transport.getSocket().getInetAddress();
        try {
            verifier.verify(address, serverHostKey);
        } catch (Exception e) {
            throw new InvalidHostKeyException(strings[3]);
        }
    }

    @Override
    public synchronized KeyCreator runServer(KeyPair keyPair, KeyFormat keyFormat) throws IOException {

        generateKeyPair();

        // On the server the field roles swap. remotePublicValue holds this side's own Y (f), and
        // publicValue holds the client's e. This way computeExchangeHash still writes e before f.
        remotePublicValue = ((DHPublicKey)this.keyPair.getPublic()).getY();

        Message msg1 = transport.receiveMessage();
        checkInitType(msg1);

        SshMsgKexDhInit msg = (SshMsgKexDhInit)msg1;
        publicValue = msg.getE();
        computeSharedSecret(publicValue);

        // The host key blob comes from the long-term keyPair parameter, not from the ephemeral
        // this.keyPair.
        serverHostKey = keyFormat.format(keyPair.getPublic());
        computeExchangeHash();
        
        // H is signed with the long-term private key, and the signature is sent with f and the
        // host key blob.
        byte[] signature = keyFormat.sign(exchangeHash, keyPair.getPrivate());

        SshMsgKexDhReply reply = new SshMsgKexDhReply(serverHostKey, remotePublicValue, signature);
        transport.sendMessage(reply);

        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, digest);
        return keyCreator;
    }

    private void generateKeyPair() throws KeyExchangeException {

        // This local variable shadows the static generator field inside this method.
        Object generator;
        try {
            generator = null;

            // optional security provider name for the key pair generator
            String alg = System.getProperties().getProperty(strings[1]);

            // If the property is unset or blank, the default provider lookup is used. Otherwise
            // its value is passed as the provider name exactly as read, untrimmed.
            if (alg != null) {
                String impl = alg.trim();

                if (impl.length() == 0) {
                    alg = DHKeyExchange.defaultKeyPairAlgorithm;
                    generator = KeyPairGenerator.getInstance(alg);
                } else {
                    generator = KeyPairGenerator.getInstance(DHKeyExchange.defaultKeyPairAlgorithm, alg);
                }

            } else {
                alg = DHKeyExchange.defaultKeyPairAlgorithm;
                generator = KeyPairGenerator.getInstance(alg);
            }

            ((KeyPairGenerator)generator).initialize(dhParameterSpec);

            // Key pairs are regenerated until 1 < Y < prime. The loop has no attempt limit.
            do {

                keyPair = ((KeyPairGenerator)generator).genKeyPair();
                BigInteger publicVal = ((DHPublicKey)keyPair.getPublic()).getY();

                if (0 < publicVal.compareTo(BigInteger.ONE) && publicVal.compareTo(prime) < 0) {
                    break;
                }

            }
            while (true);

        }
        catch (Exception e) {
            throw new KeyExchangeException(e);
        }
    }

    private void checkReplyType(Message msg2) throws KeyExchangeException {
        if (!(msg2 instanceof SshMsgKexDhReply)) {
            throw new KeyExchangeException(strings[0] + msg2.getType());
        }
    }

    private void checkInitType(Message msg) throws KeyExchangeException {
        if (!(msg instanceof SshMsgKexDhInit)) {
            throw new KeyExchangeException(strings[0] + msg.getType());            
        }
    }

    private void computeSharedSecret(BigInteger remoteValue) throws KeyExchangeException {

        // Only 1 < value < prime − 1 is accepted. For example, with prime 23, values 2 through 21
        // pass, while 1 and 22 throw.
        if (remoteValue == null
                || remoteValue.compareTo(BigInteger.ONE) <= 0
                || remoteValue.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value");
        }

        // K = remote^x mod prime. It is stored mpint-encoded so it can be appended raw to the hash
        // buffer and passed to KeyCreator.
        BigInteger value = remoteValue.modPow(((DHPrivateKey)keyPair.getPrivate()).getX(), prime);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            SshMpint.writeBigIntegerTo(value, baos);
            sharedSecret = baos.toByteArray();
        }
        catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    private void computeExchangeHash() throws KeyExchangeException {
        // Build buffer to hash
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The hash input order is client version, server version, client KEXINIT, server KEXINIT,
        // host key, e, f, then K. Changing this order changes H.
        AlgorithmSuite suite = transport.getCurrentSuite();
        try {
            SshString.writeValue(transport.getClientVersion().toString().getBytes(strings[2]), baos);
            SshString.writeValue(transport.getServerVersion().toString().getBytes(strings[2]), baos);

            SshString.writeValue(serializeInit(suite.getClientInitMsg()), baos);
            SshString.writeValue(serializeInit(suite.getServerInitMsg()), baos);
            SshString.writeValue(serverHostKey, baos);
            SshMpint.writeBigIntegerTo(publicValue, baos);
            SshMpint.writeBigIntegerTo(remotePublicValue, baos);
            // sharedSecret is already mpint-encoded, so it is written without another wrapper.
            baos.write(sharedSecret);

            // Discards any partial input left on the shared digest before hashing.
            digest.reset();
            exchangeHash = digest.digest(baos.toByteArray());
        }
        catch (IOException e) {
            throw new KeyExchangeException(e);
        }

    }

    /**
     * Re-serializes a stored KEXINIT through writeTo so it can be length-prefixed into the hash
     * buffer.
     */
    private byte[] serializeInit(SshMsgKexInit msgKexInit) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msgKexInit.writeTo(out);
        return out.toByteArray();
    }
}

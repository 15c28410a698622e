/*
 * Wraps a message channel as the SSH transport. next() reads from base, drops IGNORE, DEBUG and
 * UNIMPLEMENTED, answers an UnknownMessage with UNIMPLEMENTED, and closes the channel and throws
 * on DISCONNECT; read() also runs a key exchange whenever a KEXINIT arrives. exchangeKeys sends
 * the client's KEXINIT, picks eight algorithms and runs the exchange. It switches the packet
 * codec's write side after sending NEWKEYS and its read side after receiving one. The shared
 * ClientSession holds both KEXINITs, the algorithms, the session id, the host key and the packet
 * codec, and wherever both locks are held, readLock is taken first.
 */
package com.elrorio.inet.ssh.protocol.v2.transport;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory$Mode;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.protocol.v2.messages.UnknownMessage;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.KeyExchangeResult;
import com.elrorio.util.Checks;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.MessageChannel;
import com.elrorio.util.port.channel.MessageReader;
import com.elrorio.util.port.channel.WrappedIOException;
import com.elrorio.util.stream.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SSH transport layer (RFC 4253) over a message channel whose codec is the session's binary packet
 * codec: runs key exchanges, installs the negotiated algorithms on NEWKEYS, and handles the transport
 * messages (IGNORE, DEBUG, UNIMPLEMENTED, DISCONNECT, a KEXINIT from the server) so that readers see only
 * the messages of the layers above.
 */
public class TransportConnection implements MessageReader<Message> {

    private final MessageChannel<Message> base;
    /**
     * Shared with the key exchange: exchangeKeys writes both KEXINIT messages, the chosen
     * algorithms, sessionId and hostKey into it, and it sets algorithms on its packetCodec.
     */
    private final ClientSession session;
    private final ClientKeyExchangeFactory keyExchangeFactory;
    private final EncryptionFactory encryptionFactory;
    private final MacFactory macFactory;
    private final CompressionFactory compressionFactory;
    private final HostKeyVerificationService hostKeyVerifier;
    private final Logger logger;
    /**
     * Held for the whole of read() and of exchangeKeys, so no other reader takes a message while
     * an exchange is waiting for the server's KEXINIT or NEWKEYS.
     */
    private final Object readLock = new Object();
    /**
     * Held by every write() and for the whole of exchangeKeys, so no other thread's message goes
     * out between the client's KEXINIT and the switch of write algorithms.
     */
    private final Object writeLock = new Object();

    public TransportConnection(MessageChannel<Message> base, ClientSession session, ClientKeyExchangeFactory keyExchangeFactory, EncryptionFactory encryptionFactory,
            MacFactory macFactory, CompressionFactory compressionFactory, HostKeyVerificationService hostKeyVerifier, Logger logger) {
        Checks.notNull(base);
        this.base = base;
        Checks.notNull(session);
        this.session = session;
        Checks.notNull(keyExchangeFactory);
        this.keyExchangeFactory = keyExchangeFactory;
        Checks.notNull(encryptionFactory);
        this.encryptionFactory = encryptionFactory;
        Checks.notNull(macFactory);
        this.macFactory = macFactory;
        Checks.notNull(compressionFactory);
        this.compressionFactory = compressionFactory;
        Checks.notNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
        Checks.notNull(logger);
        this.logger = logger;
    }

    /**
     * The first algorithm of the client's list that the server also lists (RFC 4253 section 7.1).
     *
     * @throws WrappedIOException if there is none
     */
    public static String negotiate(List<String> client, List<String> server) throws WrappedIOException {
        // The client's order decides the result. For client [a, b, c] and server [c, b], a is
        // skipped and b is returned even though the server lists c first. An empty list on either
        // side reaches the throw.
        for (String algorithm : client) {
            if (server.contains(algorithm))
                return algorithm;
        }
        throw new WrappedIOException("no common algorithm: client " + client + ", server " + server);
    }

    public ClientSession session() {
        return session;
    }

    public MessageChannel<Message> base() {
        return base;
    }

    /**
     * Runs a key exchange and takes the new keys into use in both directions.
     *
     * @param serverKexInit the KEXINIT the server sent first, or null when the client starts the exchange
     */
    public void exchangeKeys(SshMsgKexInit serverKexInit) throws Exception {
        // Taking readLock before writeLock matches read(), which already holds readLock when it
        // calls here, so every path in this class that holds both locks takes them in one order.
        synchronized (readLock) {
            synchronized (writeLock) {
                SshMsgKexInit clientKexInit = kexInitMessage();
                // The client's KEXINIT goes out even when the server has already sent its own,
                // because each side sends one per exchange.
                write(clientKexInit);
                if (serverKexInit == null)
                    serverKexInit = (SshMsgKexInit) next();
                session.clientKexInitMessage = clientKexInit;
                session.serverKexInitMessage = serverKexInit;
                // The order of the adds fixes the indexes used below: 0 key exchange, 1 host key,
                // 2 and 3 encryption client-to-server and server-to-client, 4 and 5 MAC, and 6 and
                // 7 compression.
                List<String> algorithms = new ArrayList<String>();
                algorithms.add(negotiate(clientKexInit.kexAlgorithms, serverKexInit.kexAlgorithms));
                algorithms.add(negotiate(clientKexInit.serverHostKeyAlgorithms, serverKexInit.serverHostKeyAlgorithms));
                algorithms.add(negotiate(clientKexInit.encryptionAlgorithmsClientToServer, serverKexInit.encryptionAlgorithmsClientToServer));
                algorithms.add(negotiate(clientKexInit.encryptionAlgorithmsServerToClient, serverKexInit.encryptionAlgorithmsServerToClient));
                algorithms.add(negotiate(clientKexInit.macAlgorithmsClientToServer, serverKexInit.macAlgorithmsClientToServer));
                algorithms.add(negotiate(clientKexInit.macAlgorithmsServerToClient, serverKexInit.macAlgorithmsServerToClient));
                algorithms.add(negotiate(clientKexInit.compressionAlgorithmsClientToServer, serverKexInit.compressionAlgorithmsClientToServer));
                algorithms.add(negotiate(clientKexInit.compressionAlgorithmsServerToClient, serverKexInit.compressionAlgorithmsServerToClient));
                session.algorithms = algorithms;

                KeyExchangeResult result = keyExchangeFactory.keyExchangeFor(algorithms.get(0)).exchangeKeys(this, session, hostKeyVerifier);
                // Only the first exchange sets the session id; later exchanges keep it and still
                // derive their keys from it.
                if (session.sessionId == null)
                    session.sessionId = result.exchangeHash;
                session.hostKey = result.hostKey;
                KeyFactory keys = result.asKeyFactory(session.sessionId);

                // NEWKEYS is written before the write algorithms change, so it is itself sent
                // under the old algorithms and every later message under the new ones.
                write(new SshMsgNewKeys());
                session.packetCodec.setWriteAlgorithms(
                        encryptionFactory.clientToServerEncryptionFor(algorithms.get(2), keys, EncryptionFactory$Mode.ENCRYPTION),
                        macFactory.clientToServerMacFor(algorithms.get(4), keys),
                        compressionFactory.compressionFor(algorithms.get(6)));
                // Reads stay under the old read algorithms until the server's NEWKEYS arrives. Any
                // other message left after filtering ends the exchange with an exception, and the
                // new write algorithms remain installed.
                Message newKeys = next();
                if (!(newKeys instanceof SshMsgNewKeys))
                    throw new WrappedIOException("NEWKEYS expected: " + newKeys);
                session.packetCodec.setReadAlgorithms(
                        encryptionFactory.serverToClientEncryptionFor(algorithms.get(3), keys, EncryptionFactory$Mode.DECRYPTION),
                        macFactory.serverToClientMacFor(algorithms.get(5), keys),
                        compressionFactory.compressionFor(algorithms.get(7)));
                logger.log(Level.FINE, "keys exchanged: {0}", algorithms);
            }
        }
    }

    @Override
    public Message read() throws WrappedIOException {
        // The loop keeps a server KEXINIT from ever reaching the caller: each one triggers
        // exchangeKeys, and the first message of any other kind is returned.
        synchronized (readLock) {
            Message message;
            while ((message = next()) instanceof SshMsgKexInit) {
                try {
                    exchangeKeys((SshMsgKexInit) message);
                } catch (WrappedIOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new WrappedIOException(e);
                }
            }
            return message;
        }
    }

    @Override
    public void write(Message message) throws WrappedIOException {
        // Writes are serialized on writeLock, which exchangeKeys holds throughout, so writes from
        // other threads wait until the new write algorithms are installed.
        synchronized (writeLock) {
            base.write(message);
        }
    }

    @Override
    public long creationTime() {
        return base.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return base.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return base.remoteAddress();
    }

    @Override
    public Map<Object, Object> attributes() {
        return base.attributes();
    }

    @Override
    public boolean closed() {
        return base.closed();
    }

    /**
     * Takes neither lock, so it can run while another thread is blocked in read() or exchangeKeys.
     */
    @Override
    public void close() {
        base.close();
    }

    @Override
    public Codec<Message> getCodec() {
        return base.getCodec();
    }

    @Override
    public void setCodec(Codec<Message> codec) {
        base.setCodec(codec);
    }

    @Override
    public String toString() {
        return "TransportConnection{" + base + '}';
    }

    /**
     * Builds the offer from the factories: host key names come from every KeyType in declaration
     * order, and the same encryption, MAC and compression lists are used for both directions.
     */
    private SshMsgKexInit kexInitMessage() {
        List<String> hostKeyAlgorithms = new ArrayList<String>();
        for (KeyType keyType : KeyType.values())
            hostKeyAlgorithms.add(keyType.name);
        List<String> encryptions = encryptionFactory.encryptions();
        List<String> macs = macFactory.macs();
        List<String> compressions = compressionFactory.compressions();
        List<String> none = Collections.emptyList();
        return SshMsgKexInit.messageFor(keyExchangeFactory.keyExchanges(), hostKeyAlgorithms, encryptions, encryptions, macs, macs, compressions, compressions, none, none);
    }

    // Reads the next message that is not a transport message this layer handles itself.
    private Message next() throws WrappedIOException {
        // Loops until a message for the layers above arrives; messages that are skipped or
        // answered are used up here and never returned.
        while (true) {
            Message message = base.read();
            if (message instanceof SshMsgIgnore || message instanceof SshMsgDebug || message instanceof SshMsgUnimplemented) {
                logger.log(Level.FINE, "skipped: {0}", message);
            } else if (message instanceof UnknownMessage) {
                // lastReadSequence gives the sequence number of the packet just read, which the
                // UNIMPLEMENTED reply names; the loop then goes on reading.
                write(new SshMsgUnimplemented(session.packetCodec.lastReadSequence()));
            } else if (message instanceof SshMsgDisconnect) {
                // The channel is closed before the exception is thrown, so the caller does not
                // need to close it.
                base.close();
                throw new WrappedIOException("disconnected by the server: " + message);
            } else {
                return message;
            }
        }
    }
}

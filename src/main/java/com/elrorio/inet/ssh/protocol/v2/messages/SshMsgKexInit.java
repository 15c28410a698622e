/*
 * Holds the algorithm lists of a key-exchange init message, a random cookie, and a flag that says
 * whether a first key-exchange packet follows. messageFor is the factory for messages built
 * locally: it draws a fresh cookie and always passes false for the flag. The public constructor
 * takes every value as given, including the cookie. The cookie and the list fields are stored by
 * reference. rawData is the only mutable field and is never set here. accept passes the message to
 * the nested Handler, and toString joins twelve decoded parts with every field.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.Checks;

import java.util.Arrays;
import java.util.List;
import java.security.SecureRandom;

public class SshMsgKexInit extends Message<SshMsgKexInit.Handler> {

    /**
     * Number of random bytes that generateCookie produces; the constructor does not check the
     * length of a cookie passed to it.
     */
    public static final int COOKIE_LENGTH = 16;

    /**
     * Stored as passed, so anyone holding the same array reference can still change its bytes.
     */
    public final byte[]       cookie;
    /**
     * Each list field keeps the caller's list reference, so later changes to that list show
     * through this message.
     */
    public final List<String> kexAlgorithms;
    public final List<String> serverHostKeyAlgorithms;
    public final List<String> encryptionAlgorithmsClientToServer;
    public final List<String> encryptionAlgorithmsServerToClient;
    public final List<String> macAlgorithmsClientToServer;
    public final List<String> macAlgorithmsServerToClient;
    public final List<String> compressionAlgorithmsClientToServer;
    public final List<String> compressionAlgorithmsServerToClient;
    public final List<String> languagesClientToServer;
    public final List<String> languagesServerToClient;
    /**
     * messageFor always sets this to false; only a direct constructor call can set it to true.
     */
    public final boolean      firstKexPacketFollows;
    /**
     * Public, not final and never assigned in this class, so it stays null until other code stores
     * bytes in it.
     */
    public       byte[]       rawData;

    /**
     * Twelve entries, each decoded once when the class loads; toString uses every index exactly
     * once.
     */
    private static final String[] TO_STRING_PARTS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // XOR-decodes the text with a repeating five-value key.
    private static String decode(String text) {
        // toCharArray gives a fresh array, so the input string is left unchanged while the
        // characters are rewritten.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by index modulo 5: index 12 gives 12 % 5 = 2, which selects the
            // third case.
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }

    /**
     * The ten lists are passed on unchanged and in the same order; only the cookie and the flag
     * are supplied here.
     */
    public static SshMsgKexInit messageFor(List<String> kexAlgorithms,
                                           List<String> serverHostKeyAlgorithms,
                                           List<String> encryptionAlgorithmsClientToServer,
                                           List<String> encryptionAlgorithmsServerToClient,
                                           List<String> macAlgorithmsClientToServer,
                                           List<String> macAlgorithmsServerToClient,
                                           List<String> compressionAlgorithmsClientToServer,
                                           List<String> compressionAlgorithmsServerToClient,
                                           List<String> languagesClientToServer,
                                           List<String> languagesServerToClient) {
        // Each call draws a new cookie, so two messages built from the same lists still differ in
        // their cookie.
        byte[] cookie = generateCookie();
        return new SshMsgKexInit(cookie,
                                 kexAlgorithms,
                                 serverHostKeyAlgorithms,
                                 encryptionAlgorithmsClientToServer,
                                 encryptionAlgorithmsServerToClient,
                                 macAlgorithmsClientToServer,
                                 macAlgorithmsServerToClient,
                                 compressionAlgorithmsClientToServer,
                                 compressionAlgorithmsServerToClient,
                                 languagesClientToServer,
                                 languagesServerToClient,
                                 false);
    }

    private static byte[] generateCookie() {
        // A new SecureRandom is created on every call; nothing is cached between messages.
        SecureRandom random = new SecureRandom();
        byte[] cookie = new byte[COOKIE_LENGTH];
        // Fills all COOKIE_LENGTH bytes of the new array.
        random.nextBytes(cookie);
        return cookie;
    }

    /**
     * The parameters come in the same order as the fields. Each reference argument goes through
     * Checks.notNull just before its field is assigned, and the boolean is stored without a check.
     */
    public SshMsgKexInit(byte[] cookie,
                         List<String> kexAlgorithms,
                         List<String> serverHostKeyAlgorithms,
                         List<String> encryptionAlgorithmsClientToServer,
                         List<String> encryptionAlgorithmsServerToClient,
                         List<String> macAlgorithmsClientToServer,
                         List<String> macAlgorithmsServerToClient,
                         List<String> compressionAlgorithmsClientToServer,
                         List<String> compressionAlgorithmsServerToClient,
                         List<String> languagesClientToServer,
                         List<String> languagesServerToClient,
                         boolean      firstKexPacketFollows) {
        Checks.notNull(cookie);
        this.cookie = cookie;
        Checks.notNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
        Checks.notNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
        Checks.notNull(encryptionAlgorithmsClientToServer);
        this.encryptionAlgorithmsClientToServer = encryptionAlgorithmsClientToServer;
        Checks.notNull(encryptionAlgorithmsServerToClient);
        this.encryptionAlgorithmsServerToClient = encryptionAlgorithmsServerToClient;
        Checks.notNull(macAlgorithmsClientToServer);
        this.macAlgorithmsClientToServer = macAlgorithmsClientToServer;
        Checks.notNull(macAlgorithmsServerToClient);
        this.macAlgorithmsServerToClient = macAlgorithmsServerToClient;
        Checks.notNull(compressionAlgorithmsClientToServer);
        this.compressionAlgorithmsClientToServer = compressionAlgorithmsClientToServer;
        Checks.notNull(compressionAlgorithmsServerToClient);
        this.compressionAlgorithmsServerToClient = compressionAlgorithmsServerToClient;
        Checks.notNull(languagesClientToServer);
        this.languagesClientToServer = languagesClientToServer;
        Checks.notNull(languagesServerToClient);
        this.languagesServerToClient = languagesServerToClient;
        this.firstKexPacketFollows = firstKexPacketFollows;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        // Passing this lets the handler receive the message with its exact type and answer on the
        // given channel.
        handler.handle(this, callback);
    }

    @Override
    public String toString() {
        // Uses the parts in the order 1, 4, 5, 3, 2, 0, 6, 10, 7, 9, 8, 11. The cookie goes
        // through Arrays.toString, so its bytes print as signed decimals such as [-12, 5]. The
        // lists print through their own toString.
        return TO_STRING_PARTS[1] + Arrays.toString(this.cookie) +
               TO_STRING_PARTS[4] + this.kexAlgorithms +
               TO_STRING_PARTS[5] + this.serverHostKeyAlgorithms +
               TO_STRING_PARTS[3] + this.encryptionAlgorithmsClientToServer +
               TO_STRING_PARTS[2] + this.encryptionAlgorithmsServerToClient +
               TO_STRING_PARTS[0] + this.macAlgorithmsClientToServer +
               TO_STRING_PARTS[6] + this.macAlgorithmsServerToClient +
               TO_STRING_PARTS[10] + this.compressionAlgorithmsClientToServer +
               TO_STRING_PARTS[7] + this.compressionAlgorithmsServerToClient +
               TO_STRING_PARTS[9] + this.languagesClientToServer +
               TO_STRING_PARTS[8] + this.languagesServerToClient +
               TO_STRING_PARTS[11] + this.firstKexPacketFollows + '}';
    }

    public static interface Handler extends HandlerBase {

        public void handle(SshMsgKexInit message, Channel<Message> channel);
    }
}

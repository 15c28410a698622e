package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ComponentCompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compressions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchanges;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory;
import com.elrorio.util.Checks;

public class SshConfiguration {

    public static final int DEFAULT_WINDOW_SIZE = 1048576;

    public static final int DEFAULT_PACKET_SIZE = 0x8000;

    public final IdentificationString identificationString;

    public final ClientKeyExchangeFactory keyExchangeFactory;

    public final EncryptionFactory encryptionFactory;

    public final MacFactory macFactory;

    public final CompressionFactory compressionFactory;

    public final int initialWindowSize;

    public final int maxPacketSize;

    public static SshConfiguration defaultConfiguration(String version) {
        return new SshConfiguration(version,
                null,
                ClientKeyExchanges.initAll(new ComponentClientKeyExchangeFactory()),
                JceEncryptions.initAll(new JceEncryptionFactory()),
                JceMacs.initAll(new JceMacFactory()),
                Compressions.initAll(new ComponentCompressionFactory()),
                DEFAULT_WINDOW_SIZE,
                DEFAULT_PACKET_SIZE);
    }

    public static SshConfiguration defaultConfiguration() {
        return defaultConfiguration(strings[9]);
    }

    public static SshConfiguration configurationFor(ClientKeyExchangeFactory keyExchangeFactory, EncryptionFactory encryptionFactory, MacFactory macFactory, CompressionFactory compressionFactory) {
        return new SshConfiguration(strings[0],
                null,
                keyExchangeFactory,
                encryptionFactory,
                macFactory,
                compressionFactory,
                DEFAULT_WINDOW_SIZE,
                DEFAULT_PACKET_SIZE);
    }

    public SshConfiguration(String version, String comments, ClientKeyExchangeFactory keyExchangeFactory, EncryptionFactory encryptionFactory, MacFactory macFactory, CompressionFactory compressionFactory, int initialWindowSize, int maxPacketSize) {
        identificationString = new IdentificationString(null, strings[8], version, comments);
        Checks.checkNotNull(keyExchangeFactory);
        this.keyExchangeFactory = keyExchangeFactory;
        Checks.checkNotNull(encryptionFactory);
        this.encryptionFactory = encryptionFactory;
        Checks.checkNotNull(macFactory);
        this.macFactory = macFactory;
        Checks.checkNotNull(compressionFactory);
        this.compressionFactory = compressionFactory;
        Checks.checkNotNull(Integer.valueOf(initialWindowSize));
        this.initialWindowSize = initialWindowSize;
        Checks.checkNotNull(Integer.valueOf(maxPacketSize));
        this.maxPacketSize = maxPacketSize;
    }

    @Override
    public String toString() {
        return strings[2] + identificationString + strings[5] + keyExchangeFactory + strings[4] + encryptionFactory + strings[6] + macFactory + strings[1] + compressionFactory + strings[3] + initialWindowSize + strings[7] + maxPacketSize + '}';
    }

    private static final String[] strings;

    // Stored strings are XOR-encoded with a repeating five-value key
    static {
        String[] encoded = new String[] {
            "\u0016\u0010\u0005\u0006k\\\"v\u0014\u0016\u0001d\\@\u0017*f\u0001Ju\\Ug\u0008\"}\u0001Ue\\Xg\u001b/u\u0001Lx\\Hg*)~\r\u0001",
            "\\",
            "v\u001ajd,#",
            "\nDhv\u000e1hu\u0015\\}.",
            "p",
            "kf.i<ej\u0015>n/r\u0003Bq\u0014P",
            "y",
            ".\u0018\\ehjx7l\u001a\u001c:c`!n\u000c/n2\u0013n.\u0013'yXyo730b2@{",
            "pt:Q\u0014Ih>\u0015p)Y\u0000cdo\u0018F",
            "5gV<}o*N\u0016Qz@{.\u001a\u000c{\u0018m\u001e \u0015P\u00073$r\u001eXx\u0008\u0004 i\"P\u0010"
        };
        int[] key = {68, 5, 107, 122, 104};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ key[position % 5]);
            }
            strings[index] = new String(chars).intern();
        }
    }
}

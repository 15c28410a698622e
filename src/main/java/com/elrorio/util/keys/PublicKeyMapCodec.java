/*
 * Writes and reads a map of aliases to public key records. The layout is an entry count, then for
 * each alias its encoded name and its key through X509PublicKeyCodec, then the creation dates
 * through CreationDateCodec. Both directions close the stream they were given, even after a
 * failure, and report every error, runtime ones included, as an IOException. The class also holds
 * a table of key algorithm names for the package.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtil;
import com.elrorio.util.stream.primitive.IntFormat;
import com.elrorio.util.stream.primitive.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

public class PublicKeyMapCodec {
    private static final String aliasEncoding = decodeXorChars(toXorChars(""));
    /**
     * Exposed only through getKeyAlgorithms, which returns this array itself, so a caller that
     * changes it changes it for every user.
     */
    private static final String[] keyAlgorithms;

    static {
        keyAlgorithms = new String[]{
                decodeXorChars(toXorChars("")),
                decodeXorChars(toXorChars("")),
                decodeXorChars(toXorChars(""))
        };
    }

    public static void writePublicKeyMap(PublicKeyMap publicKeyMap, OutputStream outputStream) throws IOException {
        try {
            String[] aliases = publicKeyMap.getAliases();
            IntFormat.write(aliases.length, outputStream);
            for (int i = 0; i < aliases.length; i++) {
                StringFormat.write(aliases[i], aliasEncoding, outputStream);
                X509PublicKeyCodec.writePublicKey(publicKeyMap.get(aliases[i]).getKey(), outputStream);
                if (PublicKeyRecord.bypass) {
                    return;
                }
            }
            CreationDateCodec.writeCreationDates(publicKeyMap, outputStream);
        } catch (Throwable e) {
            throw IoUtil.toIOException(e);
        } finally {
            // The caller's stream is closed here, so nothing can be written after the map.
            IoUtil.closeQuietly(outputStream);
        }
    }

    public static PublicKeyMap readPublicKeyMap(InputStream inputStream) throws IOException {
        try {
            int count = IntFormat.read(inputStream);
            PublicKeyMap publicKeyMap = new PublicKeyMap();
            // Kept in read order so CreationDateCodec can pair the trailing dates with entries by
            // position.
            PublicKeyRecord[] records = new PublicKeyRecord[count];
            int i = 0;
            while (i < count) {
                String alias = StringFormat.read(aliasEncoding, inputStream);
                PublicKey publicKey = X509PublicKeyCodec.readPublicKey(inputStream);
                records[i] = new PublicKeyRecord(publicKey);
                publicKeyMap.set(alias, records[i]);
                i++;
                if (PublicKeyRecord.bypass) {
                    return publicKeyMap;
                }
            }
            CreationDateCodec.readCreationDates(records, inputStream);
            return publicKeyMap;
        } catch (Throwable e) {
            throw IoUtil.toIOException(e);
        } finally {
            IoUtil.closeQuietly(inputStream);
        }
    }

    private PublicKeyMapCodec() {
    }

    static String[] getKeyAlgorithms() {
        return keyAlgorithms;
    }

    /**
     * A one-character input gets an extra XOR with 25 on its first character before decodeXorChars
     * runs; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 25);
        }
        return chars;
    }

    // Reverses the XOR masking of the embedded strings
    private static String decodeXorChars(char[] chars) {
        // Keys repeat every five characters, so position 7 uses 28, as position 2 does.
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }
}

/*
 * Builds an HTTP CONNECT request as text and writes it to a stream. The request line comes from
 * the host and port, and a Base64 credentials header is added when a username is present. A
 * closing text from the table is appended, and the whole request is encoded with the class's
 * charset in one write.
 */
package com.elrorio.inet.proxy.http.protocol.marshaling;

import com.elrorio.inet.proxy.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.Base64Format;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectRequestCodec implements Codec<Message> {

    private static final String[] strings;
    private static final String charset;

    @Override
    public Message read(InputStream in) throws IOException {
        return null;
    }

    @Override
    public void write(Message msg, OutputStream out) throws IOException {
        ConnectRequest request = (ConnectRequest) msg;
        // The port is boxed so that String.format can apply it to the request line pattern.
        StringBuilder builder = new StringBuilder(String.format(strings[2], request.host, Integer.valueOf(request.port)));
        // Credentials depend only on the username; a password with a null username is ignored, and
        // a null password becomes an empty string.
        if (request.username != null) {
            String credentials = String.format(strings[0], request.username, request.password == null? "" : request.password);
            // The credentials are turned into bytes with the same charset as the request before
            // Base64 encoding; an unknown charset name makes getBytes throw.
            builder.append(String.format(strings[3], Base64Format.formatData(credentials.getBytes(charset))));
        }
        builder.append(strings[1]);
        // No flush happens here; when this codec is used as MessageCodec's writer, that class
        // flushes after the write.
        out.write(builder.toString().getBytes(charset));
    }

    static {
        // decodes the XOR-masked charset name and string table
        String[] decoded = {"", "", "", "", ""};
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 107;
                        break;
                    default:
                        key = 89;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        // The first decoded entry is the charset name, so strings[i] holds decoded[i + 1].
        charset = decoded[0];
        strings = new String[] {decoded[1], decoded[2], decoded[3], decoded[4]};
    }
}

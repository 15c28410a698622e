/*
 * Reads the status line of an HTTP CONNECT reply and turns it into a ConnectResponse. readLine
 * collects bytes up to a CR LF pair and decodes them with the class's charset. read splits that
 * line on spaces, drops the first token, parses the second as the status and keeps the rest as the
 * phrase. For example, "HTTP/1.1 200 Connection established" gives status 200 and the phrase
 * "Connection established". Writing does nothing, since this codec only parses replies.
 */
package com.elrorio.inet.proxy.http.protocol.marshaling;

import com.elrorio.inet.proxy.http.protocol.messages.ConnectResponse;
import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ByteStrings;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class ConnectResponseCodec implements Codec<Message> {

    private static final String charset;
    private static final byte[] lineTerminator;
    private static final String eofMessage;

    @Override
    public Message read(InputStream in) throws IOException {
        String statusLine = readLine(in);
        Scanner scanner = new Scanner(statusLine).useDelimiter(" ");
        scanner.next();
        // nextInt throws InputMismatchException if the second token is not an integer.
        int status = scanner.nextInt();
        // skip consumes exactly the one space after the status, so nextLine keeps any spaces
        // inside the phrase; a line with no phrase, such as "HTTP/1.1 200", makes this step throw
        // NoSuchElementException.
        String phrase = scanner.skip(" ").nextLine();
        return new ConnectResponse(status, phrase);
    }

    @Override
    public void write(Message msg, OutputStream out) throws IOException {
        // no-op
    }

    public static String readLine(InputStream in) throws IOException {
        byte[] data = IoUtils.readUntil(in, lineTerminator, false);
        // A null result means no terminated line was read, and it is reported as end of stream.
        if (data == null)
            throw new EOFException(eofMessage);
        return ByteStrings.decode(data, charset);
    }

    static {
        // decodes the XOR-masked end-of-stream message and charset name
        String[] decoded = {"", ""};
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int i;
                switch (j % 5) {
                    case 0:
                        i = 81;
                        break;
                    case 1:
                        i = 48;
                        break;
                    case 2:
                        i = 86;
                        break;
                    case 3:
                        i = 98;
                        break;
                    default:
                        i = 29;
                        break;
                }
                chars[j] = (char) (chars[j] ^ i);
            }
            decoded[n] = new String(chars).intern();
        }
        eofMessage = decoded[0];
        charset = decoded[1];
        // CR LF, the HTTP line terminator; readLine stops at this pair.
        lineTerminator = new byte[]{(byte) 13, (byte) 10};
    }
}

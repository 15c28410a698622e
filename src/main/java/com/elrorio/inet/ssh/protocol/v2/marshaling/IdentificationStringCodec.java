/*
 * Reads and writes the identification exchange: zero or more banner lines followed by one
 * identification line. read reads lines through a LineReader capped at maxLineLength. It joins the
 * lines before the identification line into the banner, then parses that line in three sequential
 * steps: protocol version, software version and comments. The three steps share one StringReader,
 * so each step starts where the previous one stopped. write emits the banner, if any, then the
 * formatted identification line. formatForDHKeyExchange builds the same three fields with a
 * separate format for key exchange use.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.stream.io.LineReader;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.ByteArrays;
import com.elrorio.util.IoUtils;
import com.elrorio.util.StringUtils;
import com.elrorio.util.Encodings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

public class IdentificationStringCodec
implements Codec<Message> {
    private static final String[] strings;
    private static final String lineCharset;
    private static final String headerCharset;
    /**
     * Passed to LineReader as the limit for a single line.
     */
    private static final int maxLineLength = 255;
    private static final String lineTerminator;
    private static final byte[] emptyBytes;
    private static final String identificationFormat;
    private static final String dhExchangeFormat;
    private static final char versionSeparator = '-';
    private static final char commentSeparator = ' ';

    @Override
    public Message read(InputStream is) throws IOException {
        LineReader identificationLineStream = new LineReader(is, maxLineLength);
        StringBuilder banner = new StringBuilder();
        byte[] bytes;
        int i = 0;
        // Lines before the identification line form the banner
        while (!ByteArrays.startsWith(bytes = LineReader.readLine(identificationLineStream), emptyBytes)) {
            // The counter makes lineTerminator go only between banner lines, never before the
            // first, so two lines "a" and "b" become "a" + lineTerminator + "b".
            if (i++ > 0) {
                banner.append(lineTerminator);
            }
            banner.append(new String(bytes, lineCharset));
        }
        // finish is called once line reading stops; the remaining parsing works only on the
        // identification line already held in bytes.
        identificationLineStream.finish();
        // An empty banner becomes null, which writeLine treats like an absent banner.
        String bannerString = banner.length() > 0 ? banner.toString() : null;
        StringReader identificationStringReader = new StringReader(new String(bytes, headerCharset));
        String protocolVersion = this.readProtocolVersion(identificationStringReader);
        String softwareVersion = this.readSoftwareVersion(identificationStringReader);
        String comments = this.readComments(identificationStringReader);
        // Any exception from the IdentificationString constructor is rethrown as an IOException,
        // so read only fails with IOException.
        try {
            return new IdentificationString(bannerString, protocolVersion, softwareVersion, comments);
        }
        catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    @Override
    public void write(Message msg, OutputStream os) throws IOException {
        IdentificationString identificationString = (IdentificationString)msg;
        this.writeLine(identificationString.banner, os);
        this.writeIdentification(identificationString, os);
        // Flushing pushes the banner and identification bytes out of any buffering in os before
        // write returns.
        os.flush();
    }

    private void writeLine(String banner, OutputStream os) throws IOException {
        // A null or empty banner writes nothing, not even a line terminator.
        if (banner == null) {
            return;
        }
        if (banner.isEmpty()) {
            return;
        }
        // The terminator is appended only when missing, so "hello" gains one and a banner already
        // ending in it is not doubled.
        String bannerString = banner.endsWith(lineTerminator) ? banner : banner + lineTerminator;
        os.write(bannerString.getBytes(lineCharset));
    }

    private void writeIdentification(IdentificationString identificationString, OutputStream os) throws IOException {
        os.write(this.formatIdentification(identificationString).getBytes(headerCharset));
    }

    private String formatIdentification(IdentificationString identificationString) {
        // A null or empty comment contributes "", and otherwise the comment is prefixed with a
        // space, so "x" becomes " x"; formatForDHKeyExchange computes this argument the same way.
        return StringUtils.format(identificationFormat, identificationString.protocolVersion, identificationString.softwareVersion, identificationString.comments == null ? "" : (identificationString.comments.length() > 0 ? commentSeparator + identificationString.comments : ""));
    }

    private String readProtocolVersion(StringReader reader) throws IOException {
        // The first readUntil discards the prefix before the first '-'. For "SSH-2.0-Foo_1.0
        // extra" it drops "SSH", this call returns "2.0", readSoftwareVersion returns "Foo_1.0"
        // and readComments returns "extra". A line with no '-' leaves nothing for the second call,
        // which then returns null and triggers the exception.
        this.readUntil(versionSeparator, reader);
        String protocolVersion = this.readUntil(versionSeparator, reader);
        if (protocolVersion == null || protocolVersion.length() == 0) {
            throw new IOException(strings[0]);
        }
        return protocolVersion;
    }

    private String readSoftwareVersion(StringReader reader) throws IOException {
        // Without a space, the rest of the line becomes the software version and readComments
        // later returns null.
        String softwareVersion = this.readUntil(commentSeparator, reader);
        if (softwareVersion == null || softwareVersion.length() == 0) {
            throw new IOException(strings[1]);
        }
        return softwareVersion;
    }

    private String readComments(StringReader reader) throws IOException {
        int i;
        StringBuilder comments = new StringBuilder();
        // Everything left after the software version's space is taken verbatim, including further
        // spaces.
        while ((i = reader.read()) != -1) {
            comments.append((char)i);
        }
        return comments.length() > 0 ? comments.toString() : null;
    }

    // Returns the text up to the delimiter; at end of input an empty result is null
    private String readUntil(char c, StringReader reader) throws IOException {
        int i;
        StringBuilder builder = new StringBuilder();
        // The delimiter is consumed but not kept. Text that reaches end of input without a
        // delimiter is still returned, so "2.0" with no trailing '-' yields "2.0", while a
        // delimiter found at once yields "".
        while ((i = reader.read()) != -1 && i != c) {
            builder.append((char)i);
        }
        return i != -1 || builder.length() > 0 ? builder.toString() : null;
    }

    public static byte[] formatForDHKeyExchange(IdentificationString identificationString) throws IOException {
        // Uses the same three arguments as formatIdentification but dhExchangeFormat, encoded with
        // headerCharset via Encodings.toBytes.
        return Encodings.toBytes(StringUtils.format(dhExchangeFormat, identificationString.protocolVersion, identificationString.softwareVersion, identificationString.comments == null ? "" : (identificationString.comments.length() > 0 ? commentSeparator + identificationString.comments : "")), headerCharset);
    }

    // Decodes the string constants of this class.
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // Same position modulo 5 key cycle as the other tables, with this class's own five
                // keys.
                switch (position % 5) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 44;
                        break;
                    case 3:
                        key = 66;
                        break;
                    default:
                        key = 108;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        // Positions 0 to 4 become the named charset, format and terminator constants, and
        // positions 5 and 6 are the error messages used by readProtocolVersion and
        // readSoftwareVersion.
        lineCharset = decoded[0];
        identificationFormat = decoded[1];
        dhExchangeFormat = decoded[2];
        headerCharset = decoded[3];
        lineTerminator = decoded[4];
        strings = new String[]{decoded[5], decoded[6]};
        emptyBytes = new byte[]{};
    }
}

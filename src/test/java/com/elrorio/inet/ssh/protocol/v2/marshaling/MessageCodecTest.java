/*
 * Builds one MessageCodec from a table of entries, each mapping a message number to a codec and
 * the message classes it writes. Each test either writes a message and compares the hex against a
 * wire string built with str(), or decodes hand-written hex with unhex(). The codecs for numbers
 * 50, 90 and 98 then choose a subtype by a name inside the payload. Host keys and signatures go
 * through small local codecs. Because the key codec writes only a format name, any bytes of a
 * received blob beyond that name must come from the reply itself.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.*;
import com.elrorio.util.Hex;
import com.elrorio.util.stream.Codec;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Write-then-read through MessageCodec, one message per family, with the byte layout of the RFCs.
 */
public class MessageCodecTest {

    /**
     * Generated once per class load; KEY_CODEC returns this same instance on every read, so tests
     * compare blobs rather than key contents.
     */
    private static final PublicKey KEY = newKey();

    // Test key codec: a key is its format name; whatever follows in the blob is ignored.
    private static final Codec<PublicKey> KEY_CODEC = new Codec<PublicKey>() {
        public PublicKey read(InputStream in) throws IOException { StringCodec.readUsAsciiValue(in); return KEY; }
        public void write(PublicKey key, OutputStream out) throws IOException { StringCodec.writeUsAsciiValue("ssh-rsa", out); }
    };
    /**
     * Reads a format name, then the signature blob as a string. Write casts to RsaSignature, so it
     * only handles that type.
     */
    private static final Codec<Signature> SIGNATURE_CODEC = new Codec<Signature>() {
        public Signature read(InputStream in) throws IOException { StringCodec.readUsAsciiValue(in); return new RsaSignature(StringCodec.readValue(in)); }
        public void write(Signature s, OutputStream out) throws IOException { StringCodec.writeUsAsciiValue("ssh-rsa", out); StringCodec.writeValue(((RsaSignature) s).blob, out); }
    };

    /**
     * Entry 50 lists three classes under one number: the password codec writes both the password
     * request and the new-password request. Entries 90 and 98 take their class lists from their
     * codecs.
     */
    private final MessageCodec codec = new MessageCodec(
        new MessageCodec$Entry(1, new SshMsgDisconnectCodec(), SshMsgDisconnect.class),
        new MessageCodec$Entry(20, new SshMsgKexInitCodec(), SshMsgKexInit.class),
        new MessageCodec$Entry(31, new SshMsgKexDhReplyCodec(KEY_CODEC, SIGNATURE_CODEC), SshMsgKexDhReply.class),
        new MessageCodec$Entry(50, new SshMsgUserAuthRequestCodec(
                new SshMsgUserAuthRequestCodec$Entry("none", new SshMsgUserAuthRequestNoneCodec(), SshMsgUserAuthRequestNone.class),
                new SshMsgUserAuthRequestCodec$Entry("password", new SshMsgUserAuthRequestPasswordCodec(),
                        SshMsgUserAuthRequestPassword.class, SshMsgUserAuthRequestNewPassword.class)),
                SshMsgUserAuthRequestNone.class, SshMsgUserAuthRequestPassword.class, SshMsgUserAuthRequestNewPassword.class),
        new MessageCodec$Entry(90, new SshMsgChannelOpenCodec(), SshMsgChannelOpenCodec.MESSAGE_CLASSES),
        new MessageCodec$Entry(94, new SshMsgChannelDataCodec(), SshMsgChannelData.class),
        new MessageCodec$Entry(98, new SshMsgChannelRequestCodec(), SshMsgChannelRequestCodec.MESSAGE_CLASSES));

    @Test
    public void transportDisconnect() throws Exception {
        // Reason code 11 is written as the uint32 0000000b, and reading gives back the same 11.
        byte[] bytes = write(new SshMsgDisconnect(DisconnectReason.SSH_DISCONNECT_BY_APPLICATION, "bye", "en"));
        assertEquals("01" + "0000000b" + str("bye") + str("en"), hex(bytes));
        SshMsgDisconnect read = (SshMsgDisconnect) read(bytes);
        assertEquals(11, read.reasonCode);
        assertEquals("bye", read.description);
        assertEquals("en", read.languageTag);
    }

    @Test
    public void kexInitLayout() throws Exception {
        byte[] cookie = new byte[16];
        Arrays.fill(cookie, (byte) 7);
        List<String> one = Collections.singletonList("a");
        List<String> none = Collections.emptyList();
        // Ten name-lists follow the cookie: the kex list, eight one-name lists and two empty
        // language lists, then first_kex_packet_follows true.
        SshMsgKexInit message = new SshMsgKexInit(cookie, Arrays.asList("k1", "k2"), one, one, one, one, one, one, one, none, none, true);
        byte[] bytes = write(message);
        // An empty name-list is just a zero length, 00000000.
        String lists = str("k1,k2") + str("a") + str("a") + str("a") + str("a") + str("a") + str("a") + str("a") + "00000000" + "00000000";
        // Message number 20 is 0x14, the boolean true is 01, and the reserved uint32 0 comes last.
        assertEquals("14" + "07070707070707070707070707070707" + lists + "01" + "00000000", hex(bytes));
        SshMsgKexInit read = (SshMsgKexInit) read(bytes);
        assertArrayEquals(cookie, read.cookie);
        assertEquals(Arrays.asList("k1", "k2"), read.kexAlgorithms);
        assertEquals(one, read.compressionAlgorithmsServerToClient);
        assertTrue(read.languagesServerToClient.isEmpty());
        assertTrue(read.firstKexPacketFollows);
    }

    // K_S goes into the exchange hash as received, even bytes the key codec does not look at.
    @Test
    public void kexDhReplyKeepsTheExactHostKeyBlob() throws Exception {
        // The blob is a name string plus one extra byte, 4 + 7 + 1 = 12 bytes, the 0000000c in the
        // wire below.
        String blob = str("ssh-rsa") + "ff";
        // Fields: number 31 (0x1f), K_S as a 12-byte string, mpint f = 5 with length 1, then a
        // 16-byte signature string: str("ssh-rsa") is 11 bytes, plus 00000001aa for 5.
        SshMsgKexDhReply read = (SshMsgKexDhReply) read(unhex("1f" + "0000000c" + blob + "00000001" + "05" + "00000010" + str("ssh-rsa") + "00000001" + "aa"));
        assertEquals(blob, hex(read.hostKeyBlob));
        assertEquals(BigInteger.valueOf(5), read.f);
        assertArrayEquals(new byte[]{(byte) 0xaa}, ((RsaSignature) read.signature).blob);
        // Writing from KEY re-encodes the key through KEY_CODEC, so the blob shrinks to 11 bytes
        // (0x0b) without the 0xff; the read-side hostKeyBlob is not reused.
        assertEquals("1f" + "0000000b" + str("ssh-rsa") + "00000001" + "05" + "00000010" + str("ssh-rsa") + "00000001" + "aa",
                hex(write(new SshMsgKexDhReply(KEY, BigInteger.valueOf(5), read.signature))));
    }

    @Test
    public void authPasswordRequestAndPasswordChange() throws Exception {
        byte[] bytes = write(new SshMsgUserAuthRequestPassword("user", "ssh-connection", "pw"));
        // 0x32 is 50; the boolean 00 marks a plain password request, without a new password.
        assertEquals("32" + str("user") + str("ssh-connection") + str("password") + "00" + str("pw"), hex(bytes));
        assertEquals("pw", ((SshMsgUserAuthRequestPassword) read(bytes)).password);

        // The new-password variant goes through the same entry and password codec, and all three
        // fields survive the round trip.
        SshMsgUserAuthRequestNewPassword change = (SshMsgUserAuthRequestNewPassword) read(write(
                new SshMsgUserAuthRequestNewPassword("user", "ssh-connection", "old", "new")));
        assertEquals("user", change.username);
        assertEquals("old", change.password);
        assertEquals("new", change.newPassword);
    }

    @Test(expected = IOException.class)
    public void authRequestOfUnknownMethodIsRefused() throws Exception {
        // "hostbased" has no entry inside the number 50 codec, so reading it throws an IOException
        // instead of giving back a generic message.
        read(unhex("32" + str("user") + str("ssh-connection") + str("hostbased")));
    }

    @Test
    public void connectionDataCarriesOnlyTheGivenRange() throws Exception {
        // Offset 1 and length 3 select "abc" from "xabcx"; only that slice goes into the data
        // string.
        byte[] bytes = write(new SshMsgChannelData(7, "xabcx".getBytes(StandardCharsets.US_ASCII), 1, 3));
        assertEquals("5e" + "00000007" + str("abc"), hex(bytes));
        assertEquals("abc", new String(((SshMsgChannelData) read(bytes)).data, StandardCharsets.US_ASCII));
    }

    @Test
    public void connectionOpenDispatchesOnChannelType() throws Exception {
        // A window of 0x80000000 is above the int range, and the test reads it back as a long.
        // Port 22 is 00000016, 32768 is 00008000 and 5000 is 00001388.
        byte[] bytes = write(new SshMsgChannelOpenDirectTcpIp(1, 0x80000000L, 32768, "h", 22, "127.0.0.1", 5000));
        assertEquals("5a" + str("direct-tcpip") + "00000001" + "80000000" + "00008000" + str("h") + "00000016" + str("127.0.0.1") + "00001388", hex(bytes));
        SshMsgChannelOpenDirectTcpIp open = (SshMsgChannelOpenDirectTcpIp) read(bytes);
        assertEquals(0x80000000L, open.initialWindowSize);
        assertEquals(22, open.portToConnect);

        // "x11" gives an SshMsgChannelOpenUnknown, and writing that back reproduces every byte,
        // including the fields after the common ones.
        String x11 = "5a" + str("x11") + "00000002" + "00000100" + "00000040" + str("a") + "00000001";
        SshMsgChannelOpenUnknown unknown = (SshMsgChannelOpenUnknown) read(unhex(x11));
        assertEquals("x11", unknown.channelType);
        assertEquals(2, unknown.senderChannel);
        assertEquals(x11, hex(write(unknown)));
    }

    @Test
    public void channelRequestPtyReqEncodesModes() throws Exception {
        byte[] bytes = write(new SshMsgChannelRequestPtyReq(3, true, "vt100", 80, 24, 0, 0,
                Collections.singletonList(new TerminalMode(53, 1))));
        // The modes string is 6 bytes: opcode 53 (0x35) with uint32 value 1 is 5 bytes, then the
        // 00 end marker. Width 80 is 0x50 and height 24 is 0x18.
        assertEquals("62" + "00000003" + str("pty-req") + "01" + str("vt100") + "00000050" + "00000018" + "00000000" + "00000000"
                + "00000006" + "3500000001" + "00", hex(bytes));
        SshMsgChannelRequestPtyReq read = (SshMsgChannelRequestPtyReq) read(bytes);
        assertEquals("vt100", read.terminalEnvironmentVariable);
        assertEquals(24, read.terminalRowsHeight);
        assertEquals(1, read.terminalModes.size());
        assertEquals(53, read.terminalModes.get(0).opcode);
        assertEquals(1, read.terminalModes.get(0).value);
    }

    @Test
    public void channelRequestDispatchesOnRequestName() throws Exception {
        // want_reply is 00 (false), and the exit status 0x2a is 42.
        SshMsgChannelRequestExitStatus exit = (SshMsgChannelRequestExitStatus) read(unhex("62" + "00000004" + str("exit-status") + "00" + "0000002a"));
        assertEquals(4, exit.recipientChannel);
        assertEquals(42, exit.exitStatus);

        // A request name with no entry gives SshMsgChannelRequestUnknown, which still keeps the
        // channel, the name and the want_reply flag.
        SshMsgChannelRequestUnknown other = (SshMsgChannelRequestUnknown) read(unhex("62" + "00000004" + str("keepalive@openssh.com") + "01"));
        assertEquals("keepalive@openssh.com", other.requestName);
        assertTrue(other.wantReply);
        assertEquals(4, other.recipientChannel);
    }

    @Test
    public void unknownNumberComesBackAsUnknownMessage() throws Exception {
        // 0xc8 is 200 and has no entry, so the message keeps its number and all remaining bytes as
        // raw data.
        UnknownMessage message = (UnknownMessage) read(unhex("c8" + "0102"));
        assertEquals(200, message.messageCode);
        assertArrayEquals(new byte[]{1, 2}, message.data);
    }

    @Test(expected = EOFException.class)
    public void truncatedPayloadIsEof() throws Exception {
        // The description claims 3 bytes, but only "by" follows, so the read runs out of input and
        // must raise an EOFException rather than return a short string.
        read(unhex("01" + "0000000b" + "00000003" + "6279"));
    }

    private byte[] write(Message message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(message, out);
        return out.toByteArray();
    }

    private Message read(byte[] bytes) throws IOException {
        return codec.read(new ByteArrayInputStream(bytes));
    }

    /**
     * Writes the uint32 length as 8 hex digits, then the ASCII bytes; for example, str("en") is
     * 00000002656e. text.length() equals the byte count only for ASCII text.
     */
    private static String str(String text) {
        return String.format("%08x", text.length()) + hex(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static String hex(byte[] bytes) {
        return Hex.encode(bytes, "");
    }

    /**
     * HexFormat parses either case; unlike Hex.encode, it needs no separator argument.
     */
    private static byte[] unhex(String text) {
        return HexFormat.of().parseHex(text);
    }

    private static PublicKey newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // The key is only compared by identity, so the small 512-bit size just keeps class
            // loading fast. Checked exceptions are wrapped so a static initializer can call this
            // method.
            generator.initialize(512);
            return generator.generateKeyPair().getPublic();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

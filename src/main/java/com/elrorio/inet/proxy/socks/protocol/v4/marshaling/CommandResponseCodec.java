/*
 * Reads and writes a SOCKS version 4 reply: a version byte that must be 0, a result byte, a
 * two-byte port and a four-byte IPv4 address. Unlike requests there is no dispatch, so this single
 * codec covers the whole reply. Read consults the shared MessageCodec$Entry counter and, when it
 * is nonzero, increments the SSH Message counter after decoding.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.primitive.ByteCodec;
import com.elrorio.util.stream.primitive.ShortCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;

public class CommandResponseCodec
        implements Codec<Message>{

    /**
     * Replies carry 0 in the version byte rather than 4, and read rejects anything else.
     */
    private static final int replyVersion = 0;
    private static final String versionError;

    // Decodes the error message prefix.
    static{
        char[] chars = "".toCharArray();
        for(int pos = 0; pos < chars.length; pos++){
            int key;
            switch(pos % 5){
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[pos] = (char)(chars[pos] ^ key);
        }
        versionError = new String(chars).intern();
    }

    @Override
    public Message read(InputStream in)
            throws IOException{

        // The counter is sampled before any byte is read, so the increment below depends on its
        // value at entry.
        int counter = MessageCodec$Entry.counter;

        int version = ByteCodec.readValue(in) & 0xFF;
        // A failed check throws after one byte is consumed and before the remaining seven are
        // read.
        checkVersion(version);

        // The result code is masked to 0 to 255 but not checked against any set of known values.
        int result = ByteCodec.readValue(in) & 0xFF;
        // Masked to an unsigned port; a raw 0x8000 becomes 32768.
        int port = ShortCodec.readValue(in) & 0xFFFF;
        Inet4Address ip = InetAddressCodec.readValue(in);

        CommandResponse response = new CommandResponse(result, port, ip);
        // Advances the SSH message counter when the shared counter is set.
        if(counter != 0){
            // Runs only after all eight bytes are decoded, so a short or bad stream never reaches
            // this increment.
            com.elrorio.inet.ssh.protocol.messages.Message.counter++;
        }
        return response;
    }

    @Override
    public void write(Message message, OutputStream out)
            throws IOException{

        // Any message that is not a CommandResponse fails here before anything is written.
        CommandResponse response = (CommandResponse)message;

        // The version is always written as 0, so whatever write produces passes read's check.
        ByteCodec.writeValue((byte)replyVersion, out);
        // Only the low 8 bits of the result code are written.
        ByteCodec.writeValue((byte)response.result, out);
        ShortCodec.writeValue((short)response.port, out);
        InetAddressCodec.writeValue(response.ip, out);
    }

    private void checkVersion(int version)
            throws IOException{

        if(version != replyVersion){
            throw new IOException(versionError + version);
        }
    }
}

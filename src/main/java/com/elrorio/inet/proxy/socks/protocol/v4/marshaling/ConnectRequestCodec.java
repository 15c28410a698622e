/*
 * Encodes and decodes the body of a connect request: a two-byte port, a four-byte IPv4 address,
 * then a user id string in a charset named by a constant filled at class load. It covers only the
 * bytes after the version and command code, which the shown CommandRequestCodec handles before
 * dispatching here.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.primitive.ShortCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;

public class ConnectRequestCodec
        implements Codec<Message>{

    /**
     * Shared by read and write so both sides use one charset. The name is produced once by the
     * static block.
     */
    private static final String userIdCharset;

    // Decodes the charset name.
    static{
        char[] chars = "".toCharArray();
        for(int pos = 0; pos < chars.length; pos++){
            int key;
            switch(pos % 5){
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[pos] = (char)(chars[pos] ^ key);
        }
        userIdCharset = new String(chars).intern();
    }

    @Override
    public Message read(InputStream in)
            throws IOException{

        // Masked from the signed short, so ports read as 0 to 65535.
        int port = ShortCodec.readValue(in) & 0xFFFF;
        Inet4Address ip = InetAddressCodec.readValue(in);
        String userId = StringCodec.readValue(userIdCharset, in);

        // The decoded fields are passed in wire order.
        return new ConnectRequest(port, ip, userId);
    }

    @Override
    public void write(Message message, OutputStream out)
            throws IOException{

        // Writing any message other than a ConnectRequest throws ClassCastException with nothing
        // written yet.
        ConnectRequest request = (ConnectRequest)message;

        // Only the port's low 16 bits are written, so values above 65535 wrap around.
        ShortCodec.writeValue((short)request.port, out);
        InetAddressCodec.writeValue(request.ip, out);
        // The user id goes last, matching read. Its encoding uses the same charset constant that
        // read passes to StringCodec.
        StringCodec.writeValue(request.userId, userIdCharset, out);
    }
}

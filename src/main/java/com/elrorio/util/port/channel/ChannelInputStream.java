/*
 * Presents a ByteChannel as an InputStream by forwarding the single-byte and array reads. close
 * keeps InputStream's default, which does nothing, so the channel stays open.
 */
package com.elrorio.util.port.channel;

import java.io.IOException;
import java.io.InputStream;

public class ChannelInputStream extends InputStream {

    private final ByteChannel channel;

    public ChannelInputStream(ByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public int read() throws IOException {
        // Returns the channel's value as is, so that value must already be -1 or 0..255, as
        // InputStream requires.
        return channel.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return channel.read(buffer, offset, length);
    }
}

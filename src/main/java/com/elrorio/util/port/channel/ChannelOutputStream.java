/*
 * Presents a ByteChannel as an OutputStream by forwarding writes and flush. close keeps
 * OutputStream's default, which does nothing, so the channel stays open.
 */
package com.elrorio.util.port.channel;

import java.io.IOException;
import java.io.OutputStream;

public class ChannelOutputStream extends OutputStream {

    private final ByteChannel channel;

    public ChannelOutputStream(ByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public void write(int b) throws IOException {
        // The cast keeps the low eight bits, as OutputStream.write(int) specifies; for example,
        // 0x1FF is written as (byte) 0xFF.
        channel.write((byte) b);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        channel.write(buffer, offset, length);
    }

    @Override
    public void flush() throws IOException {
        channel.flush();
    }
}

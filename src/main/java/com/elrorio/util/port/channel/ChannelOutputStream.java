package com.elrorio.util.port.channel;

import java.io.IOException;
import java.io.OutputStream;

public class ChannelOutputStream extends OutputStream {

    private final ByteChannel channel;

    public ChannelOutputStream(ByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public void write(int bite) throws IOException {
        channel.write((byte) bite);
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

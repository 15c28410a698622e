/*
 * Reads and writes whole messages of type M over a ByteChannel, using a Codec that can be swapped
 * to turn bytes into messages and back. The channel is wrapped once in buffered input and output
 * streams, and every read and write goes through those streams rather than the channel. Endpoint
 * queries and close are delegated to the channel. Each write flushes, so the encoded message has
 * reached the channel by the time write returns.
 */
package com.elrorio.util.port.channel;

import com.elrorio.util.Arguments;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.stream.Codec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;

public class MessageChannel<M> implements MessageReader<M>, MessageWriter<M> {

    private final ByteChannel channel;
    /**
     * Buffered, so bytes read ahead for one message stay here for the next read; reading the
     * channel directly would skip them.
     */
    private final InputStream input;
    private final OutputStream output;
    /**
     * Not final, so setCodec can replace it. A codec switched between reads starts decoding
     * wherever the buffered stream currently stands.
     */
    private Codec<M> codec;

    public MessageChannel(ByteChannel channel, Codec<M> codec) {
        Arguments.checkNotNull(channel);
        this.channel = channel;
        Arguments.checkNotNull(codec);
        this.codec = codec;
        this.input = new BufferedInputStream(new ChannelInputStream(channel));
        this.output = new BufferedOutputStream(new ChannelOutputStream(channel));
    }

    @Override
    public long creationTime() {
        return channel.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return channel.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return channel.remoteAddress();
    }

    @Override
    public Map<Object,Object> attributes() {
        return channel.attributes();
    }

    @Override
    public boolean closed() {
        return channel.closed();
    }

    @Override
    public void close() {
        channel.close();
    }

    @Override
    public M read() throws WrappedIOException {
        try {
            return codec.read(input);

        } catch (InterruptedIOException e) {
            // An interrupted read is reported as a TimeoutException. This catch must come before
            // the general one, which would otherwise take the exception.
            throw new TimeoutException(e);

        } catch (Exception e) {
            // wrap passes an existing WrappedIOException through unchanged and wraps anything
            // else.
            throw WrappedIOException.wrap(e);
        }
    }

    @Override
    public void write(M message) throws WrappedIOException {
        try {
            codec.write(message, output);
            // Without this flush, the encoded bytes could stay in the BufferedOutputStream.
            output.flush();
        } catch (Exception e) {
            // Every write failure gets a new WriteException wrapper, even one that is already a
            // WrappedIOException.
            throw new WriteException(e);
        }
    }

    public ByteChannel getChannel() {
        return channel;
    }

    @Override
    public Codec<M> getCodec() {
        return codec;
    }

    @Override
    public void setCodec(Codec<M> codec) {
        Arguments.checkNotNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        return channel.toString();
    }
}

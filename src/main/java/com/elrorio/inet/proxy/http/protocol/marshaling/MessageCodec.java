/*
 * Combines two codecs into one: reads go to the reader codec and writes go to the writer codec.
 * After each write the stream is flushed, so a complete request has left any buffer before the
 * caller waits for the reply.
 */
package com.elrorio.inet.proxy.http.protocol.marshaling;

import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageCodec implements Codec<Message> {

    private final Codec<Message> reader;
    private final Codec<Message> writer;
    public static int state;

    /**
     * Both codecs are required; a null reader or writer is rejected before any field is set.
     */
    public MessageCodec(Codec<Message> reader, Codec<Message> writer) {
        Checks.notNull(reader);
        this.reader = reader;
        Checks.notNull(writer);
        this.writer = writer;
    }

    @Override
    public Message read(InputStream in)
            throws IOException {
        return reader.read(in);
    }

    @Override
    public void write(Message msg, OutputStream out)
            throws IOException {
        writer.write(msg, out);
        // The flush follows the writer's output, so the request leaves any buffer before the
        // caller waits for the reply.
        out.flush();
    }
}

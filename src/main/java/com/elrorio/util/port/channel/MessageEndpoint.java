package com.elrorio.util.port.channel;

import com.elrorio.util.stream.Codec;

/**
 * A message connection whose messages go through a codec that can be swapped.
 */
public interface MessageEndpoint<M> extends MessageConnection<M> {

    Codec<M> getCodec();

    void setCodec(Codec<M> codec);
}

/*
 * Hook whose setup receives a MessageCodec and returns one, matching the chaining style of set.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.PublicApi;

@PublicApi
public interface MessageCodec$EntryProvider {
    public MessageCodec setup(MessageCodec codec);
}

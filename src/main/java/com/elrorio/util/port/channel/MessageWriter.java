/*
 * Declares no members beyond those of MessageEndpoint.
 */
package com.elrorio.util.port.channel;

public interface MessageWriter<M> extends MessageEndpoint<M> {
}

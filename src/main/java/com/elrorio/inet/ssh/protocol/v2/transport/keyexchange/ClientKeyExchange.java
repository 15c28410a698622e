/*
 * Declares the client side of key exchange: given a message channel, the session state and a host
 * key verifier, run one exchange and return its result.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.util.port.channel.MessageReader;

public interface ClientKeyExchange {

    KeyExchangeResult exchangeKeys(MessageReader<Message> reader, ClientSession session, HostKeyVerificationService verifier) throws Exception;

}

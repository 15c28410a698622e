/*
 * Lists the client key exchange names on offer and builds the exchange for one of those names.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.util.List;

public interface ClientKeyExchangeFactory {

    List<String> keyExchanges();

    ClientKeyExchange keyExchangeFor(String name);

}

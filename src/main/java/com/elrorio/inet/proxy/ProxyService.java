/*
 * Contract for a handshake run on a channel already connected to a proxy, asking the proxy to
 * reach remoteAddress with the given credentials; failures surface as IOException, and NULL is an
 * implementation that performs no handshake.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ByteChannel;

import java.io.IOException;

public interface ProxyService {

    void openProxy(ByteChannel channel, TransportAddress remoteAddress, String username, String password) throws IOException;

    ProxyService NULL = new ProxyService$1();

}

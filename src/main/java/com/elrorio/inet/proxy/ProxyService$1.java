/*
 * Implements openProxy as a no-op, so a channel passed to it is handed back to the caller exactly
 * as connected, with no bytes exchanged and no exception.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ByteChannel;

import java.io.IOException;

final class ProxyService$1 implements ProxyService {

    @Override
    public void openProxy(ByteChannel channel, TransportAddress remoteAddress, String username, String password) throws IOException {
    }

}

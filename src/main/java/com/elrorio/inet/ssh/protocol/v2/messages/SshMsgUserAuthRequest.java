/*
 * Abstract base for user-authentication request messages. It stores a username and a service name,
 * each passed to Checks.notNull before assignment. It implements neither handlerClass nor accept
 * itself, and it leaves the handler type H to subclasses.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message.HandlerBase;
import com.elrorio.util.Checks;

public abstract class SshMsgUserAuthRequest<H extends HandlerBase> extends Message<H> {

    public final String username;
    public final String serviceName;

    public SshMsgUserAuthRequest(String username, String serviceName) {
        Checks.notNull(username);
        this.username = username;
        Checks.notNull(serviceName);
        this.serviceName = serviceName;
    }

}

package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Checks;

import java.util.Arrays;

/**
 * Tries its methods in order until one succeeds. A refused method passes on to the next; each method sets
 * up its own message codec entries, so the number 60 shared by PK_OK, PASSWD_CHANGEREQ and INFO_REQUEST is
 * read as the running method expects. Other errors end the attempt.
 */
public class ComponentClientAuthentication implements ClientAuthentication {

    private final ClientAuthentication[] authentications;

    public ComponentClientAuthentication(ClientAuthentication... authentications) {
        Checks.notNull(authentications);
        Checks.isTrue(authentications.length > 0, "no authentication");
        this.authentications = authentications;
    }

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        InvalidCredentialsException refused = null;
        for (ClientAuthentication authentication : authentications) {
            try {
                authentication.applyTo(connection, serviceName);
                return;
            } catch (InvalidCredentialsException e) {
                refused = e;
            }
        }
        throw refused;
    }

    @Override
    public String toString() {
        return "ComponentClientAuthentication" + Arrays.toString(authentications);
    }
}

/*
 * Carries one service name as an immutable message, built from either a name string or a
 * ServiceType whose name field it reads. accept passes the message to the nested Handler. toString
 * places the name between a prefix, decoded at class load, and a closing quote and brace.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.Checks;

public class SshMsgServiceAccept extends Message<SshMsgServiceAccept.Handler> {

    /**
     * Final and set only after passing Checks.notNull.
     */
    public final String serviceName;

    private static final String TO_STRING_PREFIX = decode("");

    public SshMsgServiceAccept(String serviceName) {
        Checks.notNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * serviceType.name is read before this(...) runs, so a null serviceType throws
     * NullPointerException before the other constructor's check is reached.
     */
    public SshMsgServiceAccept(ServiceType serviceType) {
        this(serviceType.name);
    }

    // XOR-decodes the text with a repeating five-value key.
    private static String decode(String text) {
        // Rewrites a copy of the characters, choosing each key by the position modulo 5.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel callback) {
        // Passing this lets the handler receive the message with its exact type, together with the
        // channel.
        handler.handle(this, callback);
    }

    @Override
    public String toString() {
        // The name is followed by a single quote and a closing brace.
        return TO_STRING_PREFIX + this.serviceName + '\'' + '}';
    }

    public static interface Handler extends HandlerBase {

        public void handle(SshMsgServiceAccept message, Channel channel);
    }
}

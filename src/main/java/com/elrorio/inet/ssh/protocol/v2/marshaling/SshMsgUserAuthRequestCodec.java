/*
 * Dispatches SSH_MSG_USERAUTH_REQUEST by authentication method. Read takes the common user name,
 * service name and method name, looks the entry up by method name, and lets that entry's method
 * codec read the remaining fields. Write looks the entry up by the exact runtime class of the
 * message, writes the three common strings, and then delegates the rest of the body. The two
 * lookup tables are filled only in the constructor.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * SSH_MSG_USERAUTH_REQUEST (RFC 4252 section 5): user name, service name, method name, then the
 * fields of the method, which the entry of that method name (or message class) reads and writes.
 */
public class SshMsgUserAuthRequestCodec implements Codec<Message> {

    /**
     * This table is keyed by the method name sent on the wire, and is used by read.
     */
    private final Map<String, SshMsgUserAuthRequestCodec$Entry> entriesByName = new HashMap<String, SshMsgUserAuthRequestCodec$Entry>();
    /**
     * This table is keyed by message class and used by write; one entry may appear under several
     * classes.
     */
    private final Map<Class, SshMsgUserAuthRequestCodec$Entry> entriesByClass = new HashMap<Class, SshMsgUserAuthRequestCodec$Entry>();

    /**
     * Entries are registered with HashMap.put, so when two entries share a method name or a
     * message class, the later one replaces the earlier.
     */
    public SshMsgUserAuthRequestCodec(SshMsgUserAuthRequestCodec$Entry... methodEntries) {
        for (SshMsgUserAuthRequestCodec$Entry entry : methodEntries) {
            entriesByName.put(entry.methodName, entry);
            for (Class messageClass : entry.messageClasses) {
                entriesByClass.put(messageClass, entry);
            }
        }
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        String username = StringCodec.readUtf8Value(stream);
        String serviceName = StringCodec.readUsAsciiValue(stream);
        String methodName = StringCodec.readUsAsciiValue(stream);
        // A lookup miss returns null, which the next step rejects.
        SshMsgUserAuthRequestCodec$Entry entry = entriesByName.get(methodName);
        if (entry == null) {
            // At this point the three leading strings have already been consumed, while the
            // method-specific bytes stay unread.
            throw new IOException("unknown authentication method: " + methodName);
        }
        return entry.methodCodec.read(username, serviceName, stream);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // The lookup uses the exact runtime class, so a subclass that was not registered itself
        // finds no entry.
        SshMsgUserAuthRequestCodec$Entry entry = entriesByClass.get(message.getClass());
        if (entry == null) {
            throw new IllegalArgumentException("no authentication method for " + message.getClass());
        }
        // The cast is needed for the username and serviceName fields; any message that has an
        // entry is expected to be an SshMsgUserAuthRequest.
        SshMsgUserAuthRequest<?> request = (SshMsgUserAuthRequest<?>) message;
        StringCodec.writeUtf8Value(request.username, stream);
        StringCodec.writeUsAsciiValue(request.serviceName, stream);
        // The method name comes from the entry rather than from the message, so the name on the
        // wire is always the registered one.
        StringCodec.writeUsAsciiValue(entry.methodName, stream);
        entry.methodCodec.write(request, stream);
    }
}

/*
 * Checked exception thrown by MessageCodec.entryFor(int) when no entry exists for a code;
 * MessageCodec.read catches it and falls back to UnknownMessage.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

class MessageCodec$EntryNotFoundException
extends Exception {
    private MessageCodec$EntryNotFoundException() {
    }

    /**
     * The marker argument is ignored; this only delegates to the private no-argument constructor.
     */
    MessageCodec$EntryNotFoundException(MessageCodec$1 marker) {
        this();
    }
}

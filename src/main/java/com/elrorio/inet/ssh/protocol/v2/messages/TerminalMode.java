package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * One encoded terminal mode of a pty-req: an opcode and its uint32 argument (RFC 4254 section 8).
 */
public class TerminalMode {

    /** Ends the encoded modes. */
    public static final int TTY_OP_END = 0;

    public final int opcode;
    public final int value;

    public TerminalMode(int opcode, int value) {
        this.opcode = opcode;
        this.value = value;
    }
}

package com.elrorio.sscl;

/**
 * <code>send STRING</code>: sends a command and waits for the shell prompt.
 */
public class SendCommand extends TextCommand {

    public SendCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitSendCommand(this, arg);
    }
}

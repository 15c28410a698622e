package com.elrorio.sscl;

/**
 * <code>sendwait STRING STRING</code>: sends a command and waits for the given text.
 */
public class SendWaitCommand extends TextCommand {

    public SendWaitCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitSendWaitCommand(this, arg);
    }
}

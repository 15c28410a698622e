/*
 * Its text argument lives in TextCommand; accept sends the node to the visitor's
 * visitSendNoWaitCommand and returns that method's result.
 */
package com.elrorio.sscl;

/**
 * <code>sendnowait STRING</code>: sends a command without waiting.
 */
public class SendNoWaitCommand extends TextCommand {

    public SendNoWaitCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitSendNoWaitCommand(this, arg);
    }
}

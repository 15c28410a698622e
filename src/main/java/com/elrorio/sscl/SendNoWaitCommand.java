package com.elrorio.sscl;

/**
 * <code>sendnowait STRING</code>: sends a command without waiting.
 */
public class SendNoWaitCommand extends Block {

    private String argument;

    public SendNoWaitCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    public void setArgument(String argument) {
        this.argument = argument;
    }

    public String getFirstArgument() {
        return argument;
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitSendNoWaitCommand(this, arg);
    }
}

package com.elrorio.sscl;

/**
 * <code>send STRING</code>: sends a command and waits for the shell prompt.
 */
public class SendCommand extends Block {

    private String argument;

    public SendCommand(TokenParser parser, int id) {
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
        return visitor.visitSendCommand(this, arg);
    }
}

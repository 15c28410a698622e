package com.elrorio.sscl;

/**
 * <code>sendwait STRING STRING</code>: sends a command and waits for the given text.
 */
public class SendWaitCommand extends Block {

    private String argument;
    private String secondArgument;

    public SendWaitCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    public void setArgument(String argument) {
        this.argument = argument;
    }

    public String getFirstArgument() {
        return argument;
    }

    public void setSecondArgument(String secondArgument) {
        this.secondArgument = secondArgument;
    }

    public String getSecondArgument() {
        return secondArgument;
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitSendWaitCommand(this, arg);
    }
}

package com.elrorio.sscl;

/**
 * <code>sendraw STRING</code>: sends the text as it is.
 */
public class SendRawCommand extends Block {

    private String argument;

    public SendRawCommand(TokenParser parser, int id) {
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
        return visitor.visitSendRawCommand(this, arg);
    }
}

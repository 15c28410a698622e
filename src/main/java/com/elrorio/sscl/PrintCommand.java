package com.elrorio.sscl;

/**
 * <code>msg STRING</code>: prints a message.
 */
public class PrintCommand extends Block {

    private String argument;

    public PrintCommand(TokenParser parser, int id) {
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
        return visitor.visitPrintCommand(this, arg);
    }
}

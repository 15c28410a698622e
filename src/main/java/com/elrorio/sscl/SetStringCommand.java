package com.elrorio.sscl;

/**
 * <code>set NAME STRING</code>: sets a text value.
 */
public class SetStringCommand extends Block {

    private String argument;
    private String secondArgument;

    public SetStringCommand(TokenParser parser, int id) {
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
        return visitor.visitSetStringCommand(this, arg);
    }
}

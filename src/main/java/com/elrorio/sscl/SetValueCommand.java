package com.elrorio.sscl;

/**
 * <code>set NAME ${NAME}</code>: sets a value from a variable.
 */
public class SetValueCommand extends Block {

    private String argument;
    private String secondArgument;

    public SetValueCommand(TokenParser parser, int id) {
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
        return visitor.visitSetValueCommand(this, arg);
    }
}

/*
 * Holds a name and a boolean. setArgument fills the name read by getFirstArgument, and
 * setBooleanArgument fills the value read by getSecondArgument, which stays false until set.
 * accept dispatches the node to visitSetBooleanCommand and returns its result.
 */
package com.elrorio.sscl;

/**
 * <code>set NAME true|false</code>: sets a boolean value.
 */
public class SetBooleanCommand extends Block {

    private String argument;
    private boolean secondArgument;

    public SetBooleanCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    public void setArgument(String argument) {
        this.argument = argument;
    }

    public String getFirstArgument() {
        return argument;
    }

    public void setBooleanArgument(boolean secondArgument) {
        this.secondArgument = secondArgument;
    }

    public boolean getSecondArgument() {
        return secondArgument;
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitSetBooleanCommand(this, arg);
    }
}

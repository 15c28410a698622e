/*
 * Holds a name and an int. setArgument fills the name read by getFirstArgument, and setIntArgument
 * fills the value read by getSecondArgument, which stays 0 until set. accept dispatches the node
 * to visitSetIntCommand and returns its result.
 */
package com.elrorio.sscl;

/**
 * <code>set NAME INTEGER</code>: sets an integer value.
 */
public class SetIntCommand extends Block {

    private String argument;
    private int secondArgument;

    public SetIntCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    public void setArgument(String argument) {
        this.argument = argument;
    }

    public String getFirstArgument() {
        return argument;
    }

    public void setIntArgument(int secondArgument) {
        this.secondArgument = secondArgument;
    }

    public int getSecondArgument() {
        return secondArgument;
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitSetIntCommand(this, arg);
    }
}

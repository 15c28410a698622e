/*
 * Holds one int, stored by setIntArgument and read by getFirstArgument, which is 0 until set.
 * accept dispatches the node to visitWaitCommand and returns that result.
 */
package com.elrorio.sscl;

/**
 * <code>wait INTEGER</code>: pauses the script.
 */
public class WaitCommand extends Block {

    private int argument;

    public WaitCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    public void setIntArgument(int argument) {
        this.argument = argument;
    }

    public int getFirstArgument() {
        return argument;
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitWaitCommand(this, arg);
    }
}

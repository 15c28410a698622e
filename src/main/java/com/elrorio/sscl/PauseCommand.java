package com.elrorio.sscl;

/**
 * The node that holds every command of an SScript, in script order.
 */
public class PauseCommand extends Block {

    public PauseCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitPauseCommand(this, arg);
    }
}

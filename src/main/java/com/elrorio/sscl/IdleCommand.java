package com.elrorio.sscl;

/**
 * The root node of a parsed SScript.
 */
public class IdleCommand extends Block {

    public IdleCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitIdleCommand(this, arg);
    }
}

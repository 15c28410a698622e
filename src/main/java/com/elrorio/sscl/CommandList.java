package com.elrorio.sscl;

/**
 * The node that holds every command of an SScript, in script order.
 */
public class CommandList extends Block {

    public CommandList(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitCommandList(this, arg);
    }
}

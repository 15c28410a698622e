/*
 * Adds no state to Block; accept routes the node to the visitor's visitDisconnectCommand and
 * returns that result.
 */
package com.elrorio.sscl;

/**
 * <code>disconnect</code>: closes the session.
 */
public class DisconnectCommand extends Block {

    public DisconnectCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitDisconnectCommand(this, arg);
    }
}

package com.elrorio.sscl;

/**
 * <code>connect</code>: opens the telnet or SSH session.
 */
public class ConnectCommand extends Block {

    public ConnectCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitConnectCommand(this, arg);
    }
}

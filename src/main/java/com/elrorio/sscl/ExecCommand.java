/*
 * Keeps its text argument in TextCommand; accept routes the node to visitExecCommand and returns
 * its result.
 */
package com.elrorio.sscl;

/**
 * <code>exec STRING</code>: runs a local command.
 */
public class ExecCommand extends TextCommand {

    public ExecCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitExecCommand(this, arg);
    }
}

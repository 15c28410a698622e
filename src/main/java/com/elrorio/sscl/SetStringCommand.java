/*
 * Keeps the name and value texts in TextCommand; accept hands the node to visitSetStringCommand
 * and returns its result.
 */
package com.elrorio.sscl;

/**
 * <code>set NAME STRING</code>: sets a text value.
 */
public class SetStringCommand extends TextCommand {

    public SetStringCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitSetStringCommand(this, arg);
    }
}

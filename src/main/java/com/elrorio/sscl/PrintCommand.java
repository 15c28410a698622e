/*
 * Keeps its text argument in TextCommand; accept routes the node to visitPrintCommand and returns
 * its result.
 */
package com.elrorio.sscl;

/**
 * <code>msg STRING</code>: prints a message.
 */
public class PrintCommand extends TextCommand {

    public PrintCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitPrintCommand(this, arg);
    }
}

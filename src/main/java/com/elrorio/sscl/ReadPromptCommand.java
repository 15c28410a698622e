package com.elrorio.sscl;

/**
 * <code>prompt NAME STRING</code>: reads a value from the console.
 */
public class ReadPromptCommand extends TextCommand {

    public ReadPromptCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitReadPromptCommand(this, arg);
    }
}

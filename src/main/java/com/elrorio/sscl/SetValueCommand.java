package com.elrorio.sscl;

/**
 * <code>set NAME ${NAME}</code>: sets a value from a variable.
 */
public class SetValueCommand extends TextCommand {

    public SetValueCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitSetValueCommand(this, arg);
    }
}

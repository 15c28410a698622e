package com.elrorio.sscl;

/**
 * <code>promptmask NAME STRING</code>: reads a value from the console without echo.
 */
public class ReadPasswordCommand extends TextCommand {

    public ReadPasswordCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitReadPasswordCommand(this, arg);
    }
}

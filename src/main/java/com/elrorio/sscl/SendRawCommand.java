package com.elrorio.sscl;

/**
 * <code>sendraw STRING</code>: sends the text as it is.
 */
public class SendRawCommand extends TextCommand {

    public SendRawCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitSendRawCommand(this, arg);
    }
}

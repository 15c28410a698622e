package com.elrorio.sscl;

/**
 * <code>promptmask NAME STRING</code>: reads a value from the console without echo.
 */
public class ReadPasswordCommand extends Block {

    private String argument;
    private String secondArgument;

    public ReadPasswordCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    public void setArgument(String argument) {
        this.argument = argument;
    }

    public String getFirstArgument() {
        return argument;
    }

    public void setSecondArgument(String secondArgument) {
        this.secondArgument = secondArgument;
    }

    public String getSecondArgument() {
        return secondArgument;
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitReadPasswordCommand(this, arg);
    }
}

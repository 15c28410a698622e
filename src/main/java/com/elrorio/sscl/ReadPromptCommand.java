package com.elrorio.sscl;

/**
 * <code>prompt NAME STRING</code>: reads a value from the console.
 */
public class ReadPromptCommand extends Block {

    private String argument;
    private String secondArgument;

    public ReadPromptCommand(TokenParser parser, int id) {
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
        return visitor.visitReadPromptCommand(this, arg);
    }
}

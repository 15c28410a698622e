package com.elrorio.sscl;

/**
 * A command node whose arguments are texts (one, or two for the commands that take two).
 */
public abstract class TextCommand extends Block {

    private String argument;
    private String secondArgument;

    protected TextCommand(TokenParser parser, int id) {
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
}

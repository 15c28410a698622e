package com.elrorio.sscl;

/**
 * <code>exec STRING</code>: runs a local command.
 */
public class ExecCommand extends Block {

    private String argument;

    public ExecCommand(TokenParser parser, int id) {
        super(parser, id);
    }

    public void setArgument(String argument) {
        this.argument = argument;
    }

    public String getFirstArgument() {
        return argument;
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitExecCommand(this, arg);
    }
}

package com.elrorio.sscl;

/**
 * The root node of a parsed SScript.
 */
public class ScriptRoot extends Block {

    public ScriptRoot(TokenParser parser, int id) {
        super(parser, id);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitScriptRoot(this, arg);
    }
}

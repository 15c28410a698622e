package com.elrorio.sscl;

/**
 * Basic interface for objects representing parse tree nodes
 */
public interface ParseNode {

    void enter();

    void leave();

    void attach(ParseNode parent);

    ParseNode getParent();

    void attachAt(ParseNode child, int index);

    ParseNode childAt(int index);

    int childCount();

    Object accept(NodeVisitor visitor, Object arg) throws SSCLException;
}

/*
 * Defines the tree contract for script nodes: parent and child links, positional insertion and
 * removal, and visitor dispatch with a caller-supplied context.
 */
package com.elrorio.sscl;

public interface Node {

    void detach();

    void clear();

    void addChild(Node child);

    Node getParent();

    void insertChild(Node child, int position);

    Node getChild(int index);

    int getChildCount();

    Object accept(NodeVisitor visitor, Object context) throws SSCLException;
}

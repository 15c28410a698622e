/*
 * Holds a node's parent link and an array of children, which is resized by copying. The parser
 * links nodes through attach and attachAt by index, while addChild, insertChild and detach keep
 * the array packed with one slot per child. Of these, only insertChild sets the child's parent. A
 * node without children has a null array, which getChildCount reports as 0. accept dispatches to
 * visitBlock, and subclasses override it to reach their own visit method.
 */
package com.elrorio.sscl;

/**
 * A node of the SScript parse tree. The TokenParser builds the tree through ParseNode (with
 * ParseStack); SSCL walks it through Node and the children array.
 */
public class Block implements Node, ParseNode {

    protected Block parent;
    Node[] children;

    public Block(TokenParser parser, int id) {
    }

    @Override
    public void enter() {
    }

    @Override
    public void leave() {
    }

    @Override
    public void attach(ParseNode parent) {
        // Sets only the upward link; the parent's children array is left as it is.
        this.parent = (Block) parent;
    }

    @Override
    public Block getParent() {
        return parent;
    }

    // Sets the child at index, growing the array as needed.
    @Override
    public void attachAt(ParseNode child, int index) {
        // Any gaps below index stay null: index 3 on an empty node gives an array of length 4 with
        // only slot 3 set. Unlike insertChild, this does not set the child's parent.
        if (children == null) {
            children = new Node[index + 1];
        } else if (index >= children.length) {
            Node[] grown = new Node[index + 1];
            System.arraycopy(children, 0, grown, 0, children.length);
            children = grown;
        }
        children[index] = (Block) child;
    }

    @Override
    public ParseNode childAt(int index) {
        return (Block) children[index];
    }

    @Override
    public int childCount() {
        return getChildCount();
    }

    @Override
    public void detach() {
        if (parent != null) {
            // Copies every other child, in order, into an array one shorter: [A,B,C] with B
            // detached becomes [A,C].
            Node[] rest = new Node[parent.children.length - 1];
            int j = 0;
            for (Node node : parent.children) {
                if (node != this) rest[j++] = node;
            }
            parent.children = rest;
            parent = null;
        }
    }

    @Override
    public void clear() {
        // A null array means no children, so getChildCount returns 0 afterwards.
        children = null;
    }

    @Override
    public void addChild(Node child) {
        insertChild(child, getChildCount());
    }

    @Override
    public void insertChild(Node child, int position) {
        // Opens a slot by copying around position: [A,B] with X inserted at 1 gives [A,X,B], and a
        // position equal to the count appends.
        Node[] grown = new Node[getChildCount() + 1];
        if (children != null) {
            System.arraycopy(children, 0, grown, 0, position);
            System.arraycopy(children, position, grown, position + 1, children.length - position);
        }
        grown[position] = child;
        children = grown;
        ((Block) child).parent = this;
    }

    @Override
    public Node getChild(int index) {
        return children[index];
    }

    @Override
    public int getChildCount() {
        return children == null ? 0 : children.length;
    }

    /** Visits this node only; SSCL walks the children itself. */
    @Override
    public Object accept(NodeVisitor visitor, Object arg) throws SSCLException {
        return visitor.visitBlock(this, arg);
    }
}

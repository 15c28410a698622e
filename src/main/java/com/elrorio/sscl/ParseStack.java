/*
 * Builds a parse tree on a node stack. mark opens a scope by saving the current base, and consume
 * or finish closes it by popping children into the node and pushing that node back. Each close or
 * unwind pops the saved base, so an earlier mark is needed.
 */
package com.elrorio.sscl;

import java.util.Stack;

/**
 * Parse stack to store nodes and track parse state
 */
class ParseStack {

    private Stack nodes = new Stack();
    private Stack saved = new Stack();
    private int size = 0;
    /**
     * Stack size at the latest mark; the nodes above it are children of the open scope.
     */
    private int base = 0;
    private boolean complete;

    boolean isComplete() {
        return complete;
    }

    void clear() {
        nodes.removeAllElements();
        saved.removeAllElements();
        size = 0;
        base = 0;
    }

    ParseNode first() {
        return (ParseNode) nodes.elementAt(0);
    }

    void push(ParseNode node) {
        nodes.push(node);
        ++size;
    }

    ParseNode pop() {
        // Popping past base takes a node from an enclosing scope, so base falls back to that
        // scope's saved value.
        if (--size < base) base = ((Integer) saved.pop()).intValue();
        return (ParseNode) nodes.pop();
    }

    ParseNode peek() {
        return (ParseNode) nodes.peek();
    }

    int depth() {
        return size - base;
    }

    void unwind(ParseNode node) {
        while (size > base) pop();
        base = ((Integer) saved.pop()).intValue();
    }

    void mark(ParseNode node) {
        saved.push(new Integer(base));
        base = size;
        node.enter();
    }

    void consume(ParseNode node, int children) {
        base = ((Integer) saved.pop()).intValue();
        // Children come off the stack last-first, so the index counts down. With three children,
        // attachAt gets 2, then 1, then 0, which keeps their source order.
        while (children-- > 0) {
            ParseNode child = pop();
            child.attach(node);
            node.attachAt(child, children);
        }
        node.leave();
        push(node);
        complete = true;
    }

    void finish(ParseNode node, boolean okay) {
        // On failure only the saved base is restored. Nodes above it stay pushed, and complete
        // turns false.
        if (!okay) {
            base = ((Integer) saved.pop()).intValue();
            complete = false;
            return;
        }
        int children = depth();
        base = ((Integer) saved.pop()).intValue();
        while (children-- > 0) {
            ParseNode child = pop();
            child.attach(node);
            node.attachAt(child, children);
        }
        node.leave();
        push(node);
        complete = true;
    }
}

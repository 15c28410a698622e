package com.elrorio.sscl;

/**
 * A token read by the TokenManager: its kind, text and position.
 */
public class Token {

    /** The kind of this token, an index into the token image table. */
    public int kind;

    /** Position of the first and the last character of the token. */
    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;

    /** The text of the token. */
    public String image;

    /** The token after this one, once it has been read. */
    public Token next;

    /** The special token (comment) read right before this one, if any. */
    public Token specialToken;

    public Token() {
    }

    public static Token create(int kind) {
        Token token = new Token();
        token.kind = kind;
        return token;
    }
}

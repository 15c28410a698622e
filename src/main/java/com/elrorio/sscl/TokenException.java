package com.elrorio.sscl;

/**
 * Thrown by the TokenManager on a lexical error (reason 0) or an invalid lexical state (reason 2).
 */
public class TokenException extends RuntimeException {

    public TokenException(String message, int reason) {
        super(message);
    }

    public TokenException(boolean eofSeen, int lexState, int errorLine, int errorColumn,
                          String errorAfter, char curChar, int reason) {
        this(errorLine + ":" + errorColumn + ": "
                + (eofSeen ? "<EOF>" : "'" + curChar + "' (" + (int) curChar + ")")
                + " after \"" + errorAfter + "\"", reason);
    }
}

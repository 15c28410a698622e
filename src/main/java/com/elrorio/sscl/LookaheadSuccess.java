package com.elrorio.sscl;

/**
 * Thrown by the TokenParser to end a lookahead scan that has matched enough tokens.
 */
final class LookaheadSuccess extends Error {

    LookaheadSuccess(String message) {
        super(message);
    }
}

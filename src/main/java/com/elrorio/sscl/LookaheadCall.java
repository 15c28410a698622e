package com.elrorio.sscl;

/**
 * A recorded lookahead of the TokenParser, replayed to report the expected tokens.
 */
final class LookaheadCall {
    int gen;
    Token token;
    int limit;
    LookaheadCall next;
}

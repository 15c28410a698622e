package com.elrorio.sscl;

/**
 * Node ids of the parse tree, as SsclConstants holds them.
 */
public interface TreeConstants extends SsclConstants {
}

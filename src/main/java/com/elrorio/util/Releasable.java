package com.elrorio.util;

/**
 * Something that holds a resource and gives it up on {@link #release()}.
 */
public interface Releasable {
    void release() throws Exception;
}

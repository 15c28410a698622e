package com.elrorio.sscl;

import java.io.IOException;

/**
 * Source of characters for the TokenManager. An IOException means end of input.
 */
public interface CharReader {

    char beginToken() throws IOException;

    char readChar() throws IOException;

    void backup(int amount);

    String getImage();

    char[] getSuffix(int length);

    int getBeginLine();

    int getBeginColumn();

    int getEndLine();

    int getEndColumn();
}

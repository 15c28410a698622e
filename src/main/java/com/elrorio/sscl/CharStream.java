/*
 * Reads characters one at a time from the Reader and stores each in growing arrays along with the
 * line and column it was read at. backup steps back over stored characters, and later reads replay
 * them without touching the Reader. beginToken marks where a token starts, and getImage, getSuffix
 * and the position getters then read from the stored arrays. When the Reader is exhausted,
 * readChar throws an IOException.
 */
package com.elrorio.sscl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * CharReader over a Reader (or the UTF-8 text of an InputStream) that keeps every character read,
 * with its line and column, so the TokenManager can back up and take token images.
 */
public class CharStream implements CharReader {

    private Reader reader;
    private char[] chars;
    private int[] lines;
    private int[] columns;
    /**
     * Number of characters stored; chars, lines and columns are filled up to this index.
     */
    private int count;
    /**
     * Index of the last character handed out: -1 before the first read, and lowered by backup.
     */
    private int pos;
    private int tokenBegin;
    /**
     * Line and column of the most recently stored character, the base for the next one.
     */
    private int line;
    private int column;
    /**
     * Whether the last stored character was \r or \n; the line only advances once the next
     * character arrives.
     */
    private boolean afterCR;
    private boolean afterLF;

    public CharStream(Reader stream, int startLine, int startColumn) {
        reset(stream, startLine, startColumn);
    }

    public CharStream(InputStream stream, int startLine, int startColumn) {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8), startLine, startColumn);
    }

    public void reset(Reader stream, int startLine, int startColumn) {
        reader = stream;
        chars = new char[256];
        lines = new int[256];
        columns = new int[256];
        count = 0;
        pos = -1;
        tokenBegin = 0;
        line = startLine;
        // Starts one column early because append increments before storing, so the first character
        // lands at startColumn.
        column = startColumn - 1;
        afterCR = false;
        afterLF = false;
    }

    public void reset(InputStream stream, int startLine, int startColumn) {
        reset(new InputStreamReader(stream, StandardCharsets.UTF_8), startLine, startColumn);
    }

    @Override
    public char beginToken() throws IOException {
        tokenBegin = pos + 1;
        return readChar();
    }

    @Override
    public char readChar() throws IOException {
        // The Reader is read only once every stored character has been handed out; after a backup,
        // characters come from the array.
        if (pos + 1 == count) {
            int c = reader.read();
            if (c == -1) {
                throw new IOException();
            }
            append((char) c);
        }
        return chars[++pos];
    }

    // Stores a new character with its position; a line ends after \n, \r or \r\n.
    private void append(char c) {
        // Doubles all three arrays together so that their indexes stay aligned.
        if (count == chars.length) {
            chars = Arrays.copyOf(chars, count * 2);
            lines = Arrays.copyOf(lines, count * 2);
            columns = Arrays.copyOf(columns, count * 2);
        }
        column++;
        if (afterLF || (afterCR && c != '\n')) {
            line++;
            column = 1;
        }
        afterCR = c == '\r';
        afterLF = c == '\n';
        chars[count] = c;
        lines[count] = line;
        columns[count++] = column;
    }

    @Override
    public void backup(int amount) {
        pos -= amount;
    }

    @Override
    public String getImage() {
        // Spans tokenBegin through pos inclusive, so it reflects any backup done since beginToken.
        return new String(chars, tokenBegin, pos - tokenBegin + 1);
    }

    @Override
    public char[] getSuffix(int length) {
        return Arrays.copyOfRange(chars, pos - length + 1, pos + 1);
    }

    @Override
    public int getBeginLine() {
        // If tokenBegin is past every stored character, this falls back to the position of the
        // last stored one.
        return tokenBegin < count ? lines[tokenBegin] : line;
    }

    @Override
    public int getBeginColumn() {
        return tokenBegin < count ? columns[tokenBegin] : column;
    }

    @Override
    public int getEndLine() {
        return pos >= 0 ? lines[pos] : line;
    }

    @Override
    public int getEndColumn() {
        return pos >= 0 ? columns[pos] : column;
    }
}

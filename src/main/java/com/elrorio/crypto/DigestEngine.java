/*
 * In mode 0, accumulates bytes into a 64-byte block buffer and, as soon as a block fills, unpacks
 * it into sixteen ints through the shared codec and hands them to the WordSink, which does the
 * compression. finish() appends a 0x80 marker, zero fill and the 64-bit message length in bits at
 * offset 56, spilling into a second block when fewer than eight bytes of room remain. byteCount
 * and bufferPos carry progress between calls, and reset() zeroes both.
 */
package com.elrorio.crypto;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.Checks;
import com.elrorio.util.DefaultByteCodec;

import java.util.Arrays;

public class DigestEngine {

    private final WordSink sink;
    /**
     * Holds the partial block; in mode 0 bufferPos stays within 0..63 between calls because a full
     * buffer is processed at once.
     */
    private final byte[] buffer;
    /**
     * Sixteen ints of four buffer bytes each, reused for every block passed to the sink.
     */
    private final int[] words;
    /**
     * Total bytes fed since the last reset; processing a block doesn't reduce it, and finish()
     * shifts it left by 3 to get the bit length.
     */
    private long byteCount;
    private int bufferPos;

    /**
     * 56 = 64 - 8, the start of the 8-byte length field in the last block.
     */
    private static final int lengthOffset = 56;
    /**
     * A 0x80 marker followed by 63 zeros; finish() copies slices of it into the buffer.
     */
    private static final byte[] padding;
    private static final ByteCodec codec;
    private static final String[] strings;

    // decodes the string table used by toString()
    static {
        String[] decoded = new String[5];
        int stringIndex = -1;
        char[] chars;
        int length;
        int charIndex;
        String tmp = "";
        int key = 0;
        // Each pass XORs the pending literal with the key picked by charIndex % 5, interns it and
        // stores it in the next slot, starting at slot 0 because stringIndex begins at -1; the
        // pass that fills slot 4 leaves the loop.
        decode:
        while (true) {
            chars = tmp.toCharArray();
            length = chars.length;
            charIndex = 0;
            while (length > charIndex) {
                switch (charIndex % 5) {
                    case 0: key = 114; break;
                    case 1: key = 87; break;
                    case 2: key = 124; break;
                    case 3: key = 79; break;
                    default: key = 15;
                }
                chars[charIndex] = ((char) (chars[charIndex] ^ key));
                charIndex++;
            }
            tmp = new String(chars).intern();
            switch (stringIndex) {

                case 0: decoded[1] = tmp; stringIndex = 1; tmp = ""; break;
                case 1: decoded[2] = tmp; stringIndex = 2; tmp = ""; break;
                case 2: decoded[3] = tmp; stringIndex = 3; tmp = ""; break;
                case 3: decoded[4] = tmp;
                    break decode;
                default: decoded[0] = tmp; stringIndex = 0; tmp = ""; break;}}
        strings = decoded;
        padding = new byte[]{
                -128, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0};
        codec = new DefaultByteCodec();}

    /**
     * The sink must be non-null; the block buffer and word array are allocated once per engine and
     * reused.
     */
    public DigestEngine(final WordSink sink) {
        Checks.notNull(sink);

        this.sink = sink;
        this.buffer = new byte[64];
        this.words = new int[16];
        clearCounters();}

    public void reset() {
        clearCounters();}

    /**
     * In mode 0 only a full buffer triggers processBlock, which sets bufferPos back to 0; for
     * example, the 64th byte since the last block lands at index 63, bufferPos becomes 64 and the
     * block goes out.
     */
    public void update(final byte value) {
        buffer[bufferPos] = value;
        bufferPos += 1;
        byteCount += 1;
        if (WordSink.mode == 0) {
        if (bufferPos < buffer.length) {
            return;}}
        processBlock();}

    /**
     * Copies in chunks no larger than the free buffer space; for example, bufferPos 60 and length
     * 10 copies 4 bytes, processes the block, then copies the other 6 starting at index 0. A
     * length of 0 copies nothing.
     */
    public void update(final byte[] data, int offset, int length) {
        final int mode = WordSink.mode;
        while (length != 0) {
            final int available = buffer.length - bufferPos;
            final int used = Math.min(available, length);
            System.arraycopy(data, offset, buffer, bufferPos, used);
            bufferPos += used;
            byteCount += used;
            offset += used;
            length -= used;
            if (mode == 0) {
            if (bufferPos >= buffer.length) {
                processBlock();}} else {
                processBlock();}
            if (mode != 0) {break;}}}

    /**
     * byteCount isn't cleared here, so call reset() before feeding a new message.
     */
    public void finish() {
        final int mode = WordSink.mode;
        // Room left before the length field; for example, bufferPos 10 gives 46, so 0x80 and 45
        // zeros fill bytes 10..55, the bit count goes at 56 and one block is processed.
        int paddingLength = lengthOffset - bufferPos;
        if (mode == 0) {
            if (paddingLength > 0) {
                System.arraycopy(padding, 0, buffer, bufferPos, paddingLength);
                if (mode == 0) {
                    // Length in bits; for example, 3 bytes gives 24.
                    final long bitCount= byteCount << 3;
                    codec.writeLong(bitCount, buffer, lengthOffset);
                    processBlock();
                    return;}}
            // With 56 or more bytes buffered there is no room for the length, so this block is
            // closed with padding and the length goes in a second block; for example, bufferPos 60
            // gives 4, so 0x80 and three zeros end the first block, padding[4..64) zeroes bytes
            // 0..59 of the second, and the length overwrites 56..63.
            paddingLength = buffer.length - bufferPos;}
        System.arraycopy(padding, 0, buffer, bufferPos, paddingLength);
        processBlock();
        System.arraycopy(padding, paddingLength, buffer, 0, padding.length - paddingLength);
        final long bitCount = byteCount << 3;
        codec.writeLong(bitCount, buffer, lengthOffset);
        processBlock();}

    @Override
    public String toString() {
        // Interleaves table pieces with the sink, buffer, words, byteCount and bufferPos, and
        // closes the result with '}'.
        String str = strings[2] + sink;
        str += strings[4] + Arrays.toString(buffer);
        str += strings[0] + Arrays.toString(words);
        str += strings[3] + byteCount;
        str += strings[1] + bufferPos;
        str += '}';
        return str;}

    private void clearCounters() {
        byteCount = 0;
        bufferPos = 0;}

    /**
     * Reads four buffer bytes per word through the codec, so the codec sets the byte order, then
     * passes the words to sink.transform.
     */
    private void processBlock() {
        final int mode = WordSink.mode;
        int bytePos = 0;
        int wordPos = 0;
        while (wordPos < words.length) {
            words[wordPos] = codec.readInt(buffer, bytePos);
            wordPos++;
            bytePos += 4;
            if (mode != 0) {return;}
            if (mode != 0) {break;}}
        sink.transform(words);
        // Marking the buffer empty here lets update and finish refill it from index 0.
        bufferPos = 0;}}

/*
 * Queues incoming byte arrays and hands out their bytes in order. put appends an array and adds
 * its length to pendingBytes. read copies from the head array starting at readOffset.
 * currentBuffer discards the head once it is used up. When the buffer is empty, closeRequested
 * decides whether read reports 0 (nothing yet) or -1 (end of stream).
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.ByteArrays;

import java.util.LinkedList;
import java.util.List;

public class ReadingBuffer {

    private final List<byte[]> buffers = new LinkedList<byte[]>();
    private volatile int pendingBytes;
    private int readOffset;
    private volatile boolean closeRequested;
    private static final String[] strings;

    // decodes the XOR-masked texts used by toString()
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int step = -1;
        // Fills the three slots in the order 0, 1, 2. step selects the next slot, and the last
        // pass publishes the array to strings.
        while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            for (int pos = 0; chars.length > pos; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 89;
                        break;
                    default:
                        key = 105;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String value = new String(chars).intern();
            switch (currentStep) {
                case 0:
                    decoded[index] = value;
                    index = 2;
                    encoded = "";
                    step = 1;
                    continue;
                case 1:
                    decoded[index] = value;
                    strings = decoded;
                    break;
                default:
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    step = 0;
                    continue;
            }
            break;
        }
    }

    public int available() {
        return pendingBytes;
    }

    public boolean empty() {
        return pendingBytes == 0;
    }

    public void put(byte[] bytes) {
        // Empty arrays are dropped so that every queued array after the head holds at least one
        // byte, which currentBuffer relies on when it skips an exhausted head.
        if (bytes.length == 0) {
            return;
        }
        buffers.add(bytes);
        pendingBytes += bytes.length;
    }

    public int read(byte[] dst, int dstOffset, int bytesToRead) {
        if (empty()) {
            return closeRequested ? -1 : 0;
        }
        byte[] src = currentBuffer();
        // A single read never crosses into the next array. With a 3-byte and a 5-byte array
        // queued, read(dst, 0, 10) returns 3. The next call moves to the second array and returns
        // 5, taking pendingBytes from 8 to 5 to 0.
        int bytesRead = Math.min(src.length - readOffset, bytesToRead);
        ByteArrays.copy(src, readOffset, dst, dstOffset, bytesRead);
        readOffset += bytesRead;
        pendingBytes -= bytesRead;
        return bytesRead;
    }

    public void close() {
        closeRequested = true;
    }

    public boolean closed() {
        return closeRequested;
    }

    @Override
    public String toString() {
        return strings[1] + buffers + strings[2] + readOffset + strings[0] + pendingBytes + '}';
    }

    private byte[] currentBuffer() {
        byte[] buffer = buffers.get(0);
        if (readOffset < buffer.length) {
            return buffer;
        }
        // Only read calls this, after checking that pendingBytes is positive. So once the
        // exhausted head is removed, another array with unread bytes is queued.
        buffers.remove(0);
        readOffset = 0;
        return buffers.get(0);
    }

}

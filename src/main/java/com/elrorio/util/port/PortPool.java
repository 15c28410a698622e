/*
 * Hands out ports from the inclusive range start..end and tracks which are in use in a BitSet,
 * where bit i stands for port start + i. allocate picks the lowest clear bit and release clears
 * one. Every method that reads or changes the range or the bits is synchronized on the pool.
 * setStart, setEnd and setRange rebuild the bit set, so ports still in use that fall inside the
 * new range keep their marks and ports outside it are dropped.
 */
package com.elrorio.util.port;

import com.elrorio.util.Preconditions;

import java.util.BitSet;

public class PortPool {

    public static final int MIN_PORT = 1;
    public static final int MAX_PORT = 65535;

    private int start;
    private int end;
    /**
     * Holds offsets rather than ports, so the set must be rebuilt whenever start moves.
     */
    private BitSet allocated;

    public PortPool(int start, int end) {
        Preconditions.checkRange(start, MIN_PORT, MAX_PORT, decode(""));
        Preconditions.checkRange(end, MIN_PORT, MAX_PORT, decode(""));
        // end may equal start, which gives a pool of exactly one port.
        Preconditions.checkAtLeast(end, start, decode(""));

        this.start = start;
        this.end = end;
        allocated = new BitSet(end - start);
    }

    public PortPool() {
        this(MIN_PORT, MAX_PORT);
    }

    public synchronized int getStart() {
        return start;
    }

    public synchronized void setStart(int start) {
        Preconditions.checkRange(start, MIN_PORT, MAX_PORT, decode(""));
        Preconditions.checkAtLeast(end, start, decode(""));

        // resize reads the old start from the field, so it must run before the field is
        // overwritten. For example, with start 1000 and port 1005 in use, moving start to 1003
        // maps offset 5 to offset 2.
        resize(start, end);
        this.start = start;
    }

    public synchronized int getEnd() {
        return end;
    }

    public synchronized void setEnd(int end) {
        Preconditions.checkRange(end, MIN_PORT, MAX_PORT, decode(""));
        Preconditions.checkAtLeast(end, start, decode(""));

        resize(start, end);
        this.end = end;
    }

    public synchronized void setRange(int start, int end) {
        Preconditions.checkRange(start, MIN_PORT, MAX_PORT, decode(""));
        Preconditions.checkRange(end, MIN_PORT, MAX_PORT, decode(""));
        Preconditions.checkAtLeast(end, start, decode(""));

        resize(start, end);
        this.start = start;
        this.end = end;
    }

    public synchronized int allocate() throws TransportException {
        // Example: for range 1000..1002 with offsets 0 and 1 set, index is 2 and port 1002 is
        // returned. Once all three bits are set, nextClearBit returns 3, which equals range, so
        // the pool is exhausted.
        int index = allocated.nextClearBit(0);
        int range = end - start + 1;
        if (index == range) {
            throw new TransportException(decode(""));
        }
        allocated.set(index, true);

        return index + start;
    }

    public synchronized void release(int port) {
        // The port is turned into an offset using the current start, and no range check is made.
        allocated.set(port - start, false);
    }

    @Override
    public String toString() {
        return decode("") + start +
                decode("") + end +
                decode("") + allocated + '}';
    }

    private void resize(int newStart, int newEnd) {
        BitSet newAllocated = new BitSet(newEnd - newStart);
        // size() is the bit set's capacity, which can exceed the range, so every stored bit is
        // visited.
        for (int i = 0, n = allocated.size(); i < n; i++) {
            if (allocated.get(i)) {
                final int port = start + i;
                if (newStart <= port && port <= newEnd) {
                    newAllocated.set(port - newStart, true);
                }
            }
        }

        allocated = newAllocated;
    }

    // Strings are stored XOR-obfuscated with a rotating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}

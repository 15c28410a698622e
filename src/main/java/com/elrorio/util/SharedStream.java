/*
 * Reference-counted handles on PrintStreams. acquire hands out one handle per stream: a new handle
 * starts at a count of 1, and each further acquire adds one. release closes the stream when the
 * count reaches zero. System.out has a single permanent handle that is never counted and never
 * closed.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

class SharedStream {
	private static final SharedStream stdoutHandle = new SharedStream(System.out);
	/**
	 * Keyed by the PrintStream object itself. Entries are never removed.
	 */
	private static final Map handles = new HashMap();

	private final PrintStream stream;
	private int refCount;

	public static synchronized SharedStream acquire(PrintStream stream) {
		Preconditions.checkNotNull(stream);
		// The stdout handle is returned without addRef, and release ignores it, so its count stays
		// at 1 and it never reports closed.
		if (stream == System.out) return stdoutHandle;

		if (!handles.containsKey(stream)) {
			SharedStream handle = new SharedStream(stream);
			handles.put(stream, handle);
			return handle;
		} else {
			SharedStream handle = (SharedStream) handles.get(stream);
			handle.addRef();
			return handle;
		}
	}

	private SharedStream(PrintStream stream) {
		this.stream		= stream;
		this.refCount	= 1;
	}

    private synchronized void addRef() {
		refCount++;
	}

	private synchronized void removeRef() {
		refCount--;
	}

	public synchronized void writeLine(String line) {
		// Lines written after the count reaches zero are dropped without error.
		if (isClosed()) return;

		stream.println(line);
	}

    public synchronized void release() {
        // Returning early once closed keeps the count from going below zero on extra release
        // calls.
        if (this == stdoutHandle || isClosed()) return;

        removeRef();

        if (refCount != 0) return;
        stream.close();
    }

	public synchronized boolean isClosed() {
		return (refCount == 0);
	}

    public PrintStream getStream() {
        return stream;
    }

}

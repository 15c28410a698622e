package com.elrorio.util;

/**
 * Counts from start to end (both included); after end it starts again at start.
 */
public class Counter {
	private final long start;
	private final long end;
	private long value;

	public Counter(long start, long end) {
		this.start = start;
		this.end = end;
		this.value = start;
	}

	public synchronized long next() {
		long result = value;
		value = value < end ? value + 1 : start;
		return result;
	}
}

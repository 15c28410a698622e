package com.elrorio.util;

/**
 * Counts from start to end (both included); after end it starts again at start.
 * {@link Interval} does the counting.
 */
public class Counter {
	private final Interval interval;

	public Counter(long start, long end) {
		this.interval = new Interval(start, end);
	}

	public long next() {
		return interval.acquire();
	}
}

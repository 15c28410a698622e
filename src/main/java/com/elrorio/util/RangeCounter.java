/*
 * Keeps a long value that moves by one between an inclusive lower and upper bound fixed at
 * construction, starting at the lower one; at a bound a step either wraps to the other bound or
 * stays put, depending on the cyclic flag.
 */
package com.elrorio.util;

import java.io.Serializable;

/**
 * A value that counts within start..end (both included). A cyclic counter wraps around at either
 * end; any other one stops there.
 */
public class RangeCounter implements Serializable {
	private final long start;
	private final long end;
	private final boolean cyclic;
	private long value;

	public RangeCounter(long start, long end, boolean cyclic) {
		Preconditions.checkAtLeast(end, start, null);
		this.start = start;
		this.end = end;
		this.cyclic = cyclic;
		this.value = start;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getValue() {
		return value;
	}

	public void increment() {
		// With start 1 and end 3, incrementing from 3 gives 1 when cyclic and 3 otherwise;
		// decrement does the same at start, giving end or start.
		value = value < end ? value + 1 : cyclic ? start : end;
	}

	public void decrement() {
		value = value > start ? value - 1 : cyclic ? end : start;
	}

	public boolean equals(Object that) {
		if (!(that instanceof RangeCounter)) return false;
		RangeCounter counter = (RangeCounter) that;
		return start == counter.start && end == counter.end && cyclic == counter.cyclic && value == counter.value;
	}

	public int hashCode() {
		return Long.hashCode(start) * 31 * 31 + Long.hashCode(end) * 31 + Long.hashCode(value);
	}

	public String toString() {
		return "[" + start + ".." + end + "] " + value;
	}
}

/*
 * Hands out consecutive long values from a RangeCounter built over start and end, under the
 * instance lock. acquire and release each return the current value before stepping the counter up
 * or down. Equality, hash and text all come from that counter.
 */
package com.elrorio.util;

import java.io.Serializable;

public final class Interval implements Serializable {
	private RangeCounter bounds;

	public Interval(long start, long end) {
		bounds = new RangeCounter(start, end, true);
	}

	/**
	 * Only start and end are copied, so other's current counter position is not carried over.
	 */
	public Interval(Interval other) {
		this(other.getStart(), other.getEnd());
	}

	public long getStart() {
		return bounds.getStart();
	}

	public long getEnd() {
		return bounds.getEnd();
	}

	/**
	 * Returns the value held before the increment, so the first call yields the counter's starting
	 * value.
	 */
	public synchronized long acquire() {
		long value = bounds.getValue();
		bounds.increment();

		return value;
	}

	public synchronized long release() {
		long value = bounds.getValue();
		bounds.decrement();

		return value;
	}

    public boolean equals(Object that) {
        if (this == that) return true;
        if ((that == null) || getClass() != that.getClass()) return false;

        Interval interval = (Interval) that;
        return bounds.equals(interval.bounds);
    }

	public int hashCode() {
		return bounds.hashCode();
	}

	public String toString() {
		return bounds.toString();
	}
}

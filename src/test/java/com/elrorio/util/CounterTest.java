package com.elrorio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CounterTest {

	@Test
	public void countsFromStartToEndAndStartsAgain() {
		Counter counter = new Counter(5, 7);
		assertEquals(5, counter.next());
		assertEquals(6, counter.next());
		assertEquals(7, counter.next());
		assertEquals(5, counter.next());
	}
}

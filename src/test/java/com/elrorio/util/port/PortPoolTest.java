/*
 * Checks PortPool's inclusive port range: it hands out the lowest free port, throws
 * TransportException when all are taken, and reuses released ports. After the range changes it
 * keeps only the allocations inside the new bounds, and it rejects bounds outside 1..65535 or
 * reversed.
 */
package com.elrorio.util.port;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class PortPoolTest {

    @Test
    public void allocatesLowestFreePortUntilExhaustedAndReusesReleasedOnes() throws Exception {
        // Both bounds are inclusive, so the pool holds three ports.
        PortPool pool = new PortPool(5000, 5002);
        assertEquals(5000, pool.allocate());
        assertEquals(5001, pool.allocate());
        assertEquals(5002, pool.allocate());
        try {
            pool.allocate();
            fail("allocated beyond the range");
        } catch (TransportException expected) {
            // exhausted
        }
        pool.release(5001);
        // 5001 is now the only free port, and the lowest.
        assertEquals(5001, pool.allocate());
    }

    @Test
    public void newRangeKeepsOnlyTheAllocationsInsideIt() throws Exception {
        PortPool pool = new PortPool(5000, 5003);
        pool.allocate();
        pool.allocate();
        // Before the change 5000 and 5001 are taken. 5000 falls outside the new range and is
        // dropped, while 5001 stays taken, so 5002 is the lowest free port.
        pool.setRange(5001, 5004);
        assertEquals(5002, pool.allocate());
        // The range is now 4999..5004. 4999 and the dropped 5000 are free, 5001 and 5002 are
        // taken, so allocation yields 4999, 5000 and then 5003.
        pool.setStart(4999);
        assertEquals(4999, pool.allocate());
        assertEquals(5000, pool.allocate());
        assertEquals(5003, pool.allocate());
    }

    @Test
    public void rangeOutsidePortNumbersOrReversedIsRejected() {
        // 0 is below the lowest port, 65536 is above 65535, and 20..10 is reversed.
        int[][] bad = {{0, 10}, {1, 65536}, {20, 10}};
        for (int[] range : bad) {
            try {
                new PortPool(range[0], range[1]);
                fail(range[0] + ".." + range[1]);
            } catch (IllegalArgumentException expected) {
                // rejected
            }
        }
        try {
            // setEnd is checked against the current start as well as the constructor.
            new PortPool(10, 20).setEnd(9);
            fail("end below start");
        } catch (IllegalArgumentException expected) {
            // rejected
        }
    }
}

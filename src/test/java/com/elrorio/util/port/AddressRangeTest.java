/*
 * Covers AddressRange and AddressUtils for IPv4: building a range from a CIDR string or an address
 * with a prefix length, inclusive containment, listing every address with byte carries, stepping
 * past the top address, and rejecting malformed ranges. Rejection is checked by assertRejected,
 * which accepts only IllegalArgumentException.
 */
package com.elrorio.util.port;

import org.junit.Test;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddressRangeTest {

    private static InetAddress ip(String text) throws UnknownHostException {
        return InetAddress.getByName(text);
    }

    @Test
    public void maskSetsTheLowBitsOfTheEndAddress() throws Exception {
        AddressRange range = AddressRange.parse("10.1.2.0/24");
        assertEquals(ip("10.1.2.0"), range.start);
        assertEquals(ip("10.1.2.255"), range.end);
        assertTrue(range.contains(ip("10.1.2.77")));
        assertFalse(range.contains(ip("10.1.3.0")));
        // Both neighbours just outside the range fail, so both bounds are checked.
        assertFalse(range.contains(ip("10.1.1.255")));
    }

    @Test
    public void fullMaskIsOneAddressAndZeroMaskRunsToTheTop() throws Exception {
        // A /32 sets no bits, so start and end are the same single address.
        AddressRange single = AddressRange.of(ip("192.168.7.9"), 32);
        assertEquals(ip("192.168.7.9"), single.end);
        assertEquals(1, single.addresses().size());

        assertEquals(ip("255.255.255.255"), AddressRange.of(ip("0.0.0.0"), 0).end);
    }

    @Test
    public void addressesListsTheRangeInOrderAcrossByteCarries() throws Exception {
        List<InetAddress> addresses = new AddressRange(ip("10.0.0.254"), ip("10.0.1.1")).addresses();
        assertEquals(4, addresses.size());
        assertEquals(ip("10.0.0.255"), addresses.get(1));
        assertEquals(ip("10.0.1.0"), addresses.get(2));
    }

    @Test(expected = UnknownHostException.class)
    public void nextAddressAfterTheLastOneFails() throws Exception {
        AddressUtils.nextAddress(ip("255.255.255.255"));
    }

    @Test
    public void badRangesAreRejected() throws Exception {
        // Cases, in order: start above end, an IPv4 start with an IPv6 end, a prefix longer than
        // 32 bits, and text with no "/prefix" part.
        assertRejected(() -> new AddressRange(ip("10.0.0.2"), ip("10.0.0.1")));
        assertRejected(() -> new AddressRange(ip("10.0.0.1"), ip("::1")));
        assertRejected(() -> AddressRange.of(ip("10.0.0.0"), 33));
        assertRejected(() -> AddressRange.parse("10.0.0.0"));
    }

    /**
     * Unlike Runnable, this lets the lambdas throw the checked exceptions that
     * InetAddress.getByName declares.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Any exception other than IllegalArgumentException propagates and fails the test; a normal
     * return falls through to the AssertionError.
     */
    private static void assertRejected(Call call) throws Exception {
        try {
            call.run();
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("accepted");
    }
}

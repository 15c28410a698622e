package com.elrorio.inet.ssh.protocol.v2.transport;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.port.channel.WrappedIOException;

import java.util.Arrays;

import org.junit.Test;

public class TransportConnectionTest {

    @Test
    public void negotiatesFirstClientAlgorithmTheServerAlsoLists() throws Exception {
        assertEquals("aes256-ctr", TransportConnection.negotiate(Arrays.asList("aes256-ctr", "aes128-ctr", "3des-cbc"),
                Arrays.asList("3des-cbc", "aes128-ctr", "aes256-ctr")));
        assertEquals("3des-cbc", TransportConnection.negotiate(Arrays.asList("aes256-ctr", "3des-cbc"), Arrays.asList("aes128-cbc", "3des-cbc")));
    }

    @Test(expected = WrappedIOException.class)
    public void failsWithoutCommonAlgorithm() throws Exception {
        TransportConnection.negotiate(Arrays.asList("aes256-ctr", "aes128-ctr"), Arrays.asList("3des-cbc"));
    }
}

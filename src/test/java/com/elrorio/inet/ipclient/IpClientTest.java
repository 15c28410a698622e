package com.elrorio.inet.ipclient;

import com.elrorio.util.LicenseCheck;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * IpClient runs its licence check in the constructor; no licence is installed, so no IpClient is
 * ever made. What connect() would run is tested in TimedSocketTest.
 */
public class IpClientTest {

    @Test
    public void licenceCheckStaysInForce() {
        try {
            new IpClient("127.0.0.1", 7);
            fail("IpClient created without a licence");
        } catch (RuntimeException e) {
            assertEquals(new LicenseCheck().getMessage(), e.getMessage());
        }
    }
}

package com.elrorio.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.security.NoSuchProviderException;

import org.junit.Test;

public class ProviderHashFactoryTest {

    private static final byte[] DATA = "exchange hash input".getBytes();

    @Test
    public void digestsMatchMessageDigest() throws Exception {
        byte[] expected = MessageDigest.getInstance("SHA-256").digest(DATA);
        Hash hash = ProviderHashFactory.forAlgorithm("SHA-256", null);
        assertArrayEquals(expected, hash.create().update(DATA, 0, 4).update(DATA, 4, DATA.length - 4).digest());
        assertArrayEquals(expected, hash.digest(DATA));
        assertArrayEquals(expected, ProviderHashFactory.forAlgorithm("SHA-256", "SUN").digest(DATA));
    }

    @Test
    public void digestStartsOverAfterEachResult() throws Exception {
        Digest md5 = Digests.createMd5();
        assertEquals(16, md5.getLength());
        byte[] first = md5.update(DATA).digest();
        assertArrayEquals(first, md5.updateRange(DATA, 0, DATA.length).digest());
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(DATA), first);
    }

    @Test(expected = NoSuchProviderException.class)
    public void unknownProviderFails() throws Exception {
        ProviderHashFactory.forAlgorithm("SHA-256", "NO-SUCH-PROVIDER");
    }
}

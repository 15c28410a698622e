package com.elrorio.inet.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64DecodeTest {

    // the key readers decode their Base64 bodies with it; characters outside the alphabet are skipped
    @Test
    public void loadsAndDecodesAcrossLineBreaks() {
        assertEquals("Many", new String(new Base64().decode("TWFu\r\neQ==".toCharArray())));
    }
}

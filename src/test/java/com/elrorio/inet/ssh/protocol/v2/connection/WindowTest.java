package com.elrorio.inet.ssh.protocol.v2.connection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WindowTest {

    @Test
    public void spaceIsWhatWasUsedAndNotGivenBack() {
        Window window = new Window(1000);
        window.decrease(300);
        window.decrease(200);
        assertEquals(500, window.size());
        assertEquals(500, window.space());
        window.increase(400);
        assertEquals(900, window.size());
        assertEquals(100, window.space());
    }
}

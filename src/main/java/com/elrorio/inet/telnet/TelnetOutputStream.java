package com.elrorio.inet.telnet;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes NVT data to the host: a data byte 255 goes out doubled (IAC IAC).
 */
public class TelnetOutputStream extends FilterOutputStream {

    private final Telnet telnet;

    public TelnetOutputStream(Telnet tClient, OutputStream os) {
        super(os);
        telnet = tClient;
    }

    public synchronized void write(int b) throws IOException {
        if ((b & 0xff) == 255)
            out.write(255);
        out.write(b);
    }

    public synchronized void write(byte[] b, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++)
            write(b[i]);
    }

    /**
     * Sends a line followed by the given terminator, in the client's character set.
     */
    public synchronized void println(String line, String terminator) throws IOException {
        String text = line + terminator;
        String csName = telnet.getCharacterSet();
        write(csName != null ? text.getBytes(csName) : text.getBytes());
        flush();
    }

    /**
     * Sends a telnet command (IAC, command, option) as it is.
     */
    synchronized void command(int cmd, int option) throws IOException {
        out.write(new byte[] {(byte) 255, (byte) cmd, (byte) option});
        out.flush();
    }
}

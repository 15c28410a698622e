package com.elrorio.inet.ssh.util.keyreader.sshcom;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.junit.Test;

public class DataReaderTest {

	// ssh.com mpints: a 4-byte bit count, then (bits + 7) / 8 unsigned bytes. The leading 0 of a DSA key
	// (sshcom.DSAFormat) reads no bytes.
	@Test
	public void readsBitCountMpintsAsUnsignedNumbers() throws IOException {
		byte[] data = {0, 0, 0, 16, (byte) 0x80, 1, 0, 0, 0, 0, 0, 0, 0, 9, 1, (byte) 0xff};
		DataReader reader = new DataReader(new ByteArrayInputStream(data));
		assertEquals(BigInteger.valueOf(0x8001), reader.readMpint());
		assertEquals(BigInteger.ZERO, reader.readMpint());
		assertEquals(BigInteger.valueOf(0x1ff), reader.readMpint());
	}
}

/*
 * Reads big-endian fields from a stream: 32-bit ints, length-prefixed byte strings, and integers
 * stored as a bit count followed by their bytes. Each call consumes the stream, so callers must
 * read fields in the order they were written. Input that ends early shows up as an IOException
 * from readInt or readFully.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

	private static final String errorMessage = decode("");

	private static final String charset = decode("");

	private final DataInputStream input;

	public DataReader(InputStream input) {
		Preconditions.checkNotNull(input);
		this.input = new DataInputStream(input);
	}

	public int readInt() throws IOException {
		return input.readInt();
	}

	public byte[] readStringAsByteArray() throws IOException {
		try {
			// A negative length prefix makes the allocation throw, and a huge one may exhaust
			// memory; both become an IOException, so corrupt input reports as a read error.
			byte[] bytes = new byte[input.readInt()];
			input.readFully(bytes);
			return bytes;
		} catch (NegativeArraySizeException e) {
			throw new IOException(errorMessage);
		} catch (OutOfMemoryError e) {
			throw new IOException(errorMessage);
		}
	}

	public String readString() throws IOException {
		return new String(readStringAsByteArray(), charset);
	}

	public BigInteger readMpint() throws IOException {
		// The prefix counts bits and is rounded up to whole bytes: 1024 gives 128, 1 gives 1, and
		// 0 gives 0 and returns zero without reading. A prefix near Integer.MAX_VALUE overflows
		// the addition, yields a negative length and ends in the IOException below.
		int length = (readInt() + 7) / 8;
		try {
			if (length == 0) {
				return new BigInteger(new byte[1]);
			}
			byte[] bytes = new byte[length];
			input.readFully(bytes);
			bytes = addSignPadding(bytes);
			return new BigInteger(bytes);
		} catch (NegativeArraySizeException e) {
			throw new IOException(errorMessage);
		} catch (OutOfMemoryError e) {
			throw new IOException(errorMessage);
		}
	}

	/**
	 * The stored bytes are unsigned, but BigInteger reads two's complement, so a zero byte is
	 * prepended when the top bit is set: 0x80 becomes 0x00 0x80, which is 128 rather than -128.
	 */
	private byte[] addSignPadding(byte[] bytes) {
		if (bytes.length >= 1 && bytes[0] < 0) {
			byte[] padded = new byte[bytes.length + 1];
			System.arraycopy(bytes, 0, padded, 1, bytes.length);
			return padded;
		}
		return bytes;
	}

	// Strings are stored XOR-masked with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 11;
					break;
				default:
					key = 79;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}

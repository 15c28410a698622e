/*
 * Compresses and decompresses with one long-lived Deflater and one Inflater, so compression state
 * carries over from call to call and packets must be handled in the order they were produced. Both
 * methods use buffer as scratch space.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) as one stream per direction, each packet ending with a sync flush.
 */
public class ZlibCompression implements Compression {

	private final Deflater deflater = new Deflater();
	private final Inflater inflater = new Inflater();
	private final byte[] buffer = new byte[4096];

	@Override
	public byte[] compress(byte[] data, int offset, int length) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		deflater.setInput(data, offset, length);
		int count;
		do {
			count = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
			output.write(buffer, 0, count);
		} while (count == buffer.length);
		return output.toByteArray();
	}

	@Override
	public byte[] decompress(byte[] data, int offset, int length) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		inflater.setInput(data, offset, length);
		try {
			int count;
			do {
				count = inflater.inflate(buffer);
				output.write(buffer, 0, count);
			} while (count > 0);
		} catch (DataFormatException e) {
			throw new IOException(e);
		}
		return output.toByteArray();
	}

}

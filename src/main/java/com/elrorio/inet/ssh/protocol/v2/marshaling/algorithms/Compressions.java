package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * The compressions of RFC 4253: none, and zlib over java.util.zip.
 */
public class Compressions {

	public static CompressionFactory initAll(ComponentCompressionFactory factory) {
		return factory
				.set("none", () -> null)
				.set("zlib", ZlibCompression::new);
	}

	private Compressions() {
	}

}

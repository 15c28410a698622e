package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * The MACs of RFC 4253 and RFC 6668 that the JDK serves, in order of preference.
 */
public class JceMacs {

	public static MacFactory initAll(JceMacFactory factory) {
		return factory
				.set("hmac-sha2-256", "HmacSHA256", 32)
				.set("hmac-sha1", "HmacSHA1", 20);
	}

	private JceMacs() {
	}

}

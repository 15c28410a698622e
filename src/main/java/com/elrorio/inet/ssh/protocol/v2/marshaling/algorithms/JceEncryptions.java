/*
 * Names seven SSH ciphers, each with its JCA transformation, and registers them all on a
 * JceEncryptionFactory through initAll, which returns whatever set returns. The CTR entries come
 * first, then the CBC ones, each group from the shortest key to the longest, with 3des-cbc last;
 * initAll passes them in exactly that order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * The ciphers of RFC 4253 and RFC 4344 that the JDK serves, in order of preference.
 */
public class JceEncryptions {

	/**
	 * The two trailing numbers equal the AES block size (16 bytes) and key size (16 here, 24 and
	 * 32 below); for 3des-cbc they are 8 and 24.
	 */
	public static final JceEncryptionFactory$Entry AES128_CTR = new JceEncryptionFactory$Entry("aes128-ctr", "AES/CTR/NoPadding", null, 16, 16);
	public static final JceEncryptionFactory$Entry AES192_CTR = new JceEncryptionFactory$Entry("aes192-ctr", "AES/CTR/NoPadding", null, 16, 24);
	public static final JceEncryptionFactory$Entry AES256_CTR = new JceEncryptionFactory$Entry("aes256-ctr", "AES/CTR/NoPadding", null, 16, 32);
	public static final JceEncryptionFactory$Entry AES128_CBC = new JceEncryptionFactory$Entry("aes128-cbc", "AES/CBC/NoPadding", null, 16, 16);
	public static final JceEncryptionFactory$Entry AES192_CBC = new JceEncryptionFactory$Entry("aes192-cbc", "AES/CBC/NoPadding", null, 16, 24);
	public static final JceEncryptionFactory$Entry AES256_CBC = new JceEncryptionFactory$Entry("aes256-cbc", "AES/CBC/NoPadding", null, 16, 32);
	public static final JceEncryptionFactory$Entry TRIPLE_DES_CBC = new JceEncryptionFactory$Entry("3des-cbc", "DESede/CBC/NoPadding", null, 8, 24);

	public static EncryptionFactory initAll(JceEncryptionFactory factory) {
		return factory.set(AES128_CTR, AES192_CTR, AES256_CTR, AES128_CBC, AES192_CBC, AES256_CBC, TRIPLE_DES_CBC);
	}

	private JceEncryptions() {
	}

}

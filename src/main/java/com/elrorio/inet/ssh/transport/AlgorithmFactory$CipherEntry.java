/*
 * Wraps one registered cipher. It holds the Java algorithm name and key length, works out the
 * block length once when it is built, and creates initialised Cipher objects on request. Both
 * creation paths first check for the algorithm held in strings[0] and hand out a NullCipher for
 * it. Otherwise they ask the factory's provider, or the default providers when that is null.
 * initCipher strips any mode or padding suffix to get the key algorithm, and passes an IV unless
 * the factory lists that algorithm as IV-less.
 */
package com.elrorio.inet.ssh.transport;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Represents a supported cipher algorithm.
 */
public class AlgorithmFactory$CipherEntry {
  public final String javaAlgorithm;
  public final int keyLength;
  public final int blockLength;
  final AlgorithmFactory factory;

  private static final String[] strings = new String[]
                                          {
                                            decodeString(""), // 0
                                            decodeString(""), // 1
                                          };


  public AlgorithmFactory$CipherEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
    this.factory = factory;
    this.javaAlgorithm = javaAlgorithm;
    this.keyLength = keyLength;
    // Runs in the constructor, after factory is assigned, because it reads the factory's provider.
    // An unusable algorithm therefore fails when it is registered, not on first use.
    blockLength = computeBlockLength();
  }

  public Cipher createCipher(byte[] key, byte[] iv, int type)
    throws TransportException {
    // This name skips the JCE lookup entirely, so no provider needs to supply it.
    if (javaAlgorithm.equals(strings[0])) {
      return new NullCipher();
    }

    Cipher cipher = null;
    try {
      String crtProvider = AlgorithmFactory.providerOf(factory);
      if (crtProvider != null) {
        cipher = Cipher.getInstance(javaAlgorithm, AlgorithmFactory.providerOf(factory));
      } else {
        cipher = Cipher.getInstance(javaAlgorithm);
      }

      initCipher(cipher, type, key, iv);
    } catch (Exception e) {
      // Any lookup or init failure, such as an unknown algorithm, a wrong key size or a missing
      // provider, reaches the caller as a TransportException.
      throw new TransportException(e);
    }

    return cipher;
  }

  private int computeBlockLength() {
    if (javaAlgorithm.equals(strings[0])) {
      return new NullCipher().getBlockSize();
    }

    int blockSize;
    try {
      Cipher cipher;

      String crtProvider = AlgorithmFactory.providerOf(factory);
      if (crtProvider != null) {
        cipher = Cipher.getInstance(javaAlgorithm, AlgorithmFactory.providerOf(factory));
      } else {
        cipher = Cipher.getInstance(javaAlgorithm);
      }
      blockSize = cipher.getBlockSize();
    } catch (Exception e) {
      // A failed lookup surfaces as an IllegalArgumentException with the Java algorithm name
      // appended.
      throw new IllegalArgumentException(
        strings[1] + javaAlgorithm);
    }
    return blockSize;
  }

  private void initCipher(Cipher cipher, int type, byte[] key, byte[] iv) throws Exception {
    String algorithm = cipher.getAlgorithm().toUpperCase();

    // make is absolutely sure we get the pure name of the algorithm
    int slashPos = algorithm.indexOf('/');
    // For example, "aes/cbc/nopadding" becomes "AES/CBC/NOPADDING" and then "AES". That
    // upper-cased name is both the key algorithm and the value checked against the IV-less list.
    if (slashPos > 0) {
      algorithm = algorithm.substring(0, slashPos);
    }

    SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
    AlgorithmParameterSpec paramSpec;
    // IV-less algorithms get null parameters, so the iv argument is ignored for them.
    if (AlgorithmFactory.getNoIvAlgorithms().contains(algorithm)) {
      paramSpec = null;
    } else {
      paramSpec = new IvParameterSpec(iv);
    }
    cipher.init(type, keySpec, paramSpec);
  }

  /**
   * XORs each char with one of five constants chosen by its index mod 5, then interns the result.
   */
  private static String decodeString(String data) {
    char[] chars = data.toCharArray();
    for (int i = 0, len = chars.length; i < len; i++) {
      chars[i] ^= (char) ((i % 5 == 0) ? 63
        : ((i % 5 == 1) ? 3 : ((i % 5 == 2) ? 111 : ((i % 5 == 3) ? 13 : 34))));
    }
    return new String(chars).intern();
  }
}

/*
 * Holds one registered MAC's Java name and key length, and builds an initialised Mac on request.
 * The algorithm equal to nullAlgorithmName yields a NullMac. Others come from the factory's
 * provider, or from the default providers when none is set. Nothing is looked up at construction,
 * so an unknown algorithm only fails in createMac, as a TransportException.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.mac.NullMac;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Represents a supported HMAC algorithm.
 */
public class AlgorithmFactory$MacEntry {
  public final String javaAlgorithm;
  public final int keyLength;
  final AlgorithmFactory factory;

  private static final String nullAlgorithmName = decodeString("");

  public AlgorithmFactory$MacEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
    this.factory = factory;
    this.javaAlgorithm = javaAlgorithm;
    this.keyLength = keyLength;
  }

  public Mac createMac(byte[] key)
    throws TransportException {
    if (javaAlgorithm.equals(nullAlgorithmName)) {
      return new NullMac();
    }

    Mac mac = null;
    try {
      String crtProvider = AlgorithmFactory.providerOf(factory);
      if (crtProvider != null) {
        mac = Mac.getInstance(javaAlgorithm, AlgorithmFactory.providerOf(factory));
      } else {
        mac = Mac.getInstance(javaAlgorithm);
      }

      initMac(mac, key);
    } catch (Exception e) {
      throw new TransportException(e);
    }
    return mac;
  }

  private void initMac(Mac mac, byte[] key) throws Exception {
    // Taking the key algorithm from the Mac itself keeps the key spec and the Mac in agreement for
    // any registered name.
    SecretKeySpec keySpec =
      new SecretKeySpec(key, mac.getAlgorithm());
    mac.init(keySpec);
  }

  /**
   * Uses the same index-mod-5 XOR scheme as the cipher entry, but with its own five constants.
   */
  private static String decodeString(String data) {
    char[] chars = data.toCharArray();
    for (int i = 0, len = chars.length; i < len; i++) {
      chars[i] ^= (char) ((i % 5 == 0) ? 4
        : ((i % 5 == 1) ? 13 : ((i % 5 == 2) ? 24 : ((i % 5 == 3) ? 97 : 59))));
    }
    return new String(chars).intern();
  }

}

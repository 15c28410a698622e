package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Preconditions;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The SSH protocol specifications define various algorithms that can be used to establish a secure
 * SSH connection. Each of these algorithms is linked with an appropriate Java cryptographic implementation.
 * However if a specific SSH engine may support other than default algorithms, instances of
 * <code>AlgorithmFactory</code> can be extended or customized.
 * <br>
 * The following example illustrates how can be added a custom-made algorithm within the SSH engine.
 * Using the AlgorithmFactory custom algorithms such as IDEA cipher can be plugged into the engine to provide
 * more functionality and implementation diversity:
 * </p>
 * <br>
 *    <code>
 *    AlgorithimFactory factory = sshd.getAlgorithmFactory();<br>
 *    <br>
 *    // Attempt to add a IDEA encryption cypher<br>
 *    try {<br>
 *      factory.addCipher("idea", "idea", 128);<br>
 *    } catch (Exception e) {<br>
 *      // If the IDEA class is not present, simply remove it<br>
 *      factory.removeCipher("idea");<br>
 *    }<br>
 *    </code>
 * <br>
 *    An AlgorithmFactory is also responsible for registering and making available to the SSH engine
 * new implementations of existing algorithms
 *
 * @see com.elrorio.inet.ssh.transport.compression.Compression
 * @see com.elrorio.inet.ssh.transport.kex.KeyExchange
 */

public class AlgorithmFactory {
  private static final List<String> noIvAlgorithms = Arrays.asList(new String[] {decodeString(toXorChars(""))});
  private String provider;

  /*
   * Cryptographic algorithm hash tables.
   */

  private Map compressions;
  private String prefferedCompression;

  private Map macs;
  private String prefferedMac;

  private Map ciphers;
  private String prefferedCipher;

  private Map keyExchanges;
  private String prefferedKeyExchange;

  private Map keyFormats;
  private String prefferedKeyFormat;

  private Set languages;
  private String prefferedLanguage;

  private Map sshKeyFormats;


  // common constants
  private static final String nullAlgorithmName = decodeString(toXorChars(""));
  private static final char algorithmSeparator = '/';

  private static final String[] strings = new String[]
                                          {
                                            decodeString(toXorChars("")), // 0
                                            decodeString(toXorChars("")), // 1
                                            decodeString(toXorChars("")), // 2
                                            decodeString(toXorChars("")), // 3
                                            decodeString(toXorChars("")), // 4
                                            decodeString(toXorChars("")), // 5
                                            decodeString(toXorChars("")), // 6
                                            decodeString(toXorChars("")), // 7
                                            decodeString(toXorChars("")), // 8
                                            decodeString(toXorChars("")), // 9
                                            decodeString(toXorChars("")), // 10
                                            decodeString(toXorChars("")), // 11
                                            decodeString(toXorChars("")), // 12
                                            decodeString(toXorChars("")), // 13
                                            decodeString(toXorChars("")), // 14
                                            decodeString(toXorChars("")), // 15
                                            decodeString(toXorChars("")), // 16
                                            decodeString(toXorChars("")), // 17
                                            decodeString(toXorChars("")), // 18
                                            decodeString(toXorChars("")), // 19
                                            decodeString(toXorChars("")), // 20
                                            decodeString(toXorChars("")), // 21
                                            decodeString(toXorChars("")), // 22
                                            decodeString(toXorChars("")),}; // 23

  /**
   * Creates a new <code>AlgorithmFactory</code> instance,
   * using the default cryptographic providers.
   */
  public AlgorithmFactory() {
    this(null);
  }

  /**
   * Creates a new <code>AlgorithmFactory</code> instance using
   * the specified cryptographic provider(s).
   *
   * @param provider the Java cryptographic provider to be used
   *                 for creating crypto objects or <code>null</code> if the default
   *                 systems providers shall be used instead.
   */
  public AlgorithmFactory(String provider) {
    this.provider = provider;

    compressions = Collections.synchronizedMap(new HashMap());
    macs = Collections.synchronizedMap(new HashMap());
    ciphers = Collections.synchronizedMap(new HashMap());
    keyExchanges = Collections.synchronizedMap(new HashMap());
    keyFormats = Collections.synchronizedMap(new HashMap());
    languages = Collections.synchronizedSet(new HashSet());
    sshKeyFormats = Collections.synchronizedMap(new HashMap());

    // add all supported standard algorithms
    addKeyExchange(strings[10], DHKeyExchange.class);

    addCompression(strings[12], NullCompression.class);
    addCompression(strings[8], ZlibCompression.class);

    addCipher(strings[15], strings[17], 16);
    addCipher(strings[14], strings[16], 24);
    addCipher(strings[12], nullAlgorithmName, 0);

    addMac(strings[13], strings[3], 16);
    addMac(strings[5], strings[4], 20);
    addMac(strings[12], nullAlgorithmName, 0);

    addKeyFormat(strings[7], RSAKeyFormat.class);
    addKeyFormat(strings[9], DSSKeyFormat.class);

    addSshKeyFormat(strings[6], strings[7]);
    addSshKeyFormat(strings[11], strings[9]);
  }

  /**
   * Creates a new <code>AlgorithmFactory</code> instance using the default providers,
   * registering only the given cipher together with the standard non-cipher algorithms.
   */
  public AlgorithmFactory(String sshCipherName, String cipherAlgorithmName, int keyLen) {
    compressions = Collections.synchronizedMap(new HashMap());
    macs = Collections.synchronizedMap(new HashMap());
    ciphers = Collections.synchronizedMap(new HashMap());
    keyExchanges = Collections.synchronizedMap(new HashMap());
    keyFormats = Collections.synchronizedMap(new HashMap());
    languages = Collections.synchronizedSet(new HashSet());
    sshKeyFormats = Collections.synchronizedMap(new HashMap());

    // add all supported standard algorithms
    addKeyExchange(strings[10], DHKeyExchange.class);

    addCompression(strings[12], NullCompression.class);
    addCompression(strings[8], ZlibCompression.class);

    addCipher(sshCipherName, cipherAlgorithmName, keyLen);

    addMac(strings[13], strings[3], 16);
    addMac(strings[5], strings[4], 20);
    addMac(strings[12], nullAlgorithmName, 0);

    addKeyFormat(strings[7], RSAKeyFormat.class);
    addKeyFormat(strings[9], DSSKeyFormat.class);

    addSshKeyFormat(strings[6], strings[7]);
    addSshKeyFormat(strings[11], strings[9]);
  }

  static String providerOf(AlgorithmFactory factory) {
    return factory.provider;
  }

  /**
   * Returns the cryptographic provider(s) used by this AlgorithmFactory
   * (e.g. used for obtaining instances of cryptographic objects).
   *
   * @return the string identifying the provider
   */
  public String getProvider() {
    return provider;
  }

  /**
   * Sets the cryptographic provider(s) to be used by this AlgorithmFactory
   * (e.g. used for obtaining instances of cryptographic objects).
   */
  public void setProvider(String provider) {
    this.provider = provider;
  }

  // compression algorithms
  /**
   * Registers a new compression algorithms to be used when establishing a compressed
   * SSH connection. The compression algorithm <code>name</code> may be given any name,
   * however both the client and server must have the same name to be able to communicate.
   * <br>
   * The <code>compression</code> parameter specifies which class shall be used
   * for implementing the given compression algorithm. The implementation class must be
   * a subclass of <code>Compression</code>.
   *
   * @param name        the name of the compression algorithm
   * @param compression the class implementing the compression algorithm
   * @see #containsCompression
   * @see #removeCompression
   * @see Compression
   */
  public void addCompression(String name, Class compression) {
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(compression);

    compressions.put(name, compression);
    if (prefferedCompression == null) {
      setPrefferedCompression(name);
    }
  }

  /**
   * Deletes a specific compression algorithm from the list of supported/enabled
   * compression algorithms.
   *
   * @param name algorithm name
   */
  public void removeCompression(String name) {
    Preconditions.checkNotNull(name);

    compressions.remove(name);
  }

  /**
   * Returns a boolean value indicating whether a particular compression algorithm is supported.
   *
   * @param name algorithm name
   * @return <code>true</code> if the algorithm is supported
   */
  public boolean containsCompression(String name) {
    Preconditions.checkNotNull(name);

    return compressions.containsKey(name);
  }

  /**
   * Instantiates and returns a compression algorithm by name.
   *
   * @param name algorithm name
   * @param level           the compression level
   * @return <code>Compression</code> object implementing the chosen algorithm
   * @throws TransportException if a problem occurs while creating an instance of the algorithm
   * @see com.elrorio.inet.ssh.transport.compression.Compression
   */
  public Compression getCompression(String name, int level) throws TransportException {
    Preconditions.checkArgument(containsCompression(name), strings[19]);

    // obtain the algorithms class
    Class compressionClass = (Class) compressions.get(name);

    // create an instance
    try {
      Compression compression = (Compression) compressionClass.newInstance();
      compression.init(level);

      return compression;
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }

  /**
   * Returns the current preffered compression algorithm.
   *
   * @return the name of the preffered algorithm
   */
  public String getPrefferedCompression() {
    return prefferedCompression;
  }

  /**
   * Sets the preferred compression algorithm.
   *
   * @param name algorithm name
   */
  public void setPrefferedCompression(String name) {
    Preconditions.checkArgument(containsCompression(name), strings[18] + name);

    prefferedCompression = name;
  }

  /**
   * Returns the list of currently supported/enabled compression algorithms supported by SSHv2 engine.
   *
   * @return a list containing the names of the supported/enabled algorithms
   * @see com.elrorio.inet.ssh.types.SshNameList
   */
  public SshNameList getAllCompressions() {
    Set keys = compressions.keySet();
    String[] algorithms = (String[]) keys.toArray(new String[keys.size()]);
    promotePreferred(prefferedCompression, algorithms);
    return new SshNameList(algorithms);
  }

  // message authentication algorithms
  /**
   * Registers a new HMAC algorithms to be used when creating and verifying message
   * digests during authentication and communication phases. The <code>name</code> parameter
   * specifies a name for the algorithm - both the client and server applications must
   * use the same names in order to negotiate the algorithm.
   * <br>
   * The <code>javaAlgorithm</code> parameter identifies the algorithm name in the Java
   * domain.
   * <br>
   * The <code>keyLength</code> parameters specifies the length in bytes of the shared key
   * used by this HMAC algorithm.
   * <br>
   * The algorithms specified by <code>javaAlgorithms</code> should be currently
   * installed in the used Java Cryptographic System.
   *
   * @param name          negotiated algorithm name
   * @param javaAlgorithm Java native algorithm (as enumerated by Mac.getInstance())
   * @param keyLength     shared key length in bytes
   * @see #containsMac
   * @see #removeMac
   */
  public void addMac(String name, String javaAlgorithm, int keyLength) {
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(javaAlgorithm);
    Preconditions.checkMinimum(keyLength, 0, strings[21] + keyLength);

    macs.put(name, new AlgorithmFactory$MacEntry(this, javaAlgorithm, keyLength));
    if (prefferedMac == null) {
      setPrefferedMac(name);
    }
  }

  /**
   * Deletes a specific HMAC algorithm from the list of supported/enabled
   * algorithms.
   *
   * @param name algorithm name
   * @see #addMac
   * @see #containsMac
   */
  public void removeMac(String name) {
    Preconditions.checkNotNull(name);

    macs.remove(name);
  }

  /**
   * Returns a boolean value indicating whether a particular HMAC algorithm is supported.
   *
   * @param name HMAC algorithm name
   * @return <code>true</code> if the algorithms is supported
   * @see #addMac
   * @see #removeMac
   */
  public boolean containsMac(String name) {
    Preconditions.checkNotNull(name);

    return macs.containsKey(name);
  }

  /**
   * Instantiates and returns an HMAC algorithm by name.
   *
   * @param name algorithm name
   * @param key     shared key
   * @return the <code>Mac</code> object implementing the chosen algorithm
   * @throws TransportException if a problem occurs while creating an instance of the algorithm
   * @see javax.crypto.Mac
   */
  public Mac getMac(String name, byte[] key)
    throws TransportException {
    Preconditions.checkArgument(containsMac(name), strings[1] + name);

    // obtain the algorithm entry
    AlgorithmFactory$MacEntry macEntry = (AlgorithmFactory$MacEntry) macs.get(name);

    // create an instance
    return macEntry.createMac(key);
  }

  /**
   * Returns the space (as number of bytes) allocated to an
   * HMAC algorithm shared key.
   *
   * @param name algorithm name
   * @return the shared key length, in bytes
   * @see #addMac
   */
  public int getMacKeyLength(String name) {
    Preconditions.checkArgument(containsMac(name), strings[1] + name);

    // obtain key length
    AlgorithmFactory$MacEntry macEntry = (AlgorithmFactory$MacEntry) macs.get(name);
    return macEntry.keyLength;
  }

  /**
   * Returns the current preffered HMAC algorithm.
   *
   * @return the name of the preffered algorithm
   * @see #addMac
   * @see #setPrefferedMac
   */
  public String getPrefferedMac() {
    return prefferedMac;
  }

  /**
   * Sets the preferred HMAC algorithm.
   *
   * @param name HMAC algorithm name
   * @see #addMac
   * @see #getPrefferedMac
   */
  public void setPrefferedMac(String name) {
    Preconditions.checkArgument(containsMac(name), strings[1] + name);

    prefferedMac = name;
  }

  /**
   * Returns the list of currently supported/enabled HMAC algorithms supported by SSHv2 engine.
   *
   * @return a list containing the names of the supported HMAC algorithms
   * @see com.elrorio.inet.ssh.types.SshNameList
   * @see #addMac
   * @see #removeMac
   */
  public SshNameList getAllMacs() {
    Set keys = macs.keySet();
    String[] algorithms = (String[]) keys.toArray(new String[keys.size()]);
    promotePreferred(prefferedMac, algorithms);
    return new SshNameList(algorithms);
  }

  // encryption algorithms
  /**
   * Registers a new encryption algorithm to be used when encrypting and decrypting
   * the private message. The <code>name</code> parameter specifies the name of the encryption
   * algorithm - both the client and server must register the same name and Java implementation in order
   * to create a secure SSH connection.
   *
   * @param name          negotiated algorithm name
   * @param javaAlgorithm Java native algorithm (as enumerated by Cipher.getInstance())
   * @param keyLength     shared key length, in bytes
   */
  public void addCipher(String name, String javaAlgorithm, int keyLength) {
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(javaAlgorithm);
    Preconditions.checkMinimum(keyLength, 0, strings[21] + keyLength);

    ciphers.put(name, new AlgorithmFactory$CipherEntry(this, javaAlgorithm, keyLength));
    if (prefferedCipher == null) {
      setPrefferedCipher(name);
    }
  }

  /**
   * Unregisters an encryption algorithm from the list of supported algorithms.
   *
   * @see #addCipher
   * @see #containsCipher
   */
  public void removeCipher(String name) {
    Preconditions.checkNotNull(name);

    ciphers.remove(name);
    if (name.equals(prefferedCipher)) {
      selectDefaultCipher();
    }
  }

  /**
   * Returns a boolean value indicating whether a particular encryption algorithm is supported
   *
   * @param name encryption algorithm name
   * @return <code>true</code> if encryption algorithm is supported
   * @see #addCipher
   */
  public boolean containsCipher(String name) {
    Preconditions.checkNotNull(name);

    return ciphers.containsKey(name);
  }

  /**
   * Instantiates and returns an encryption algorithm by name.
   *
   * @param name encryption algorithm name
   * @param key        shared key
   * @param iv         initialization vector
   * @param type       encryption/decryption type (as in <code>javax.crypto.Cipher</code>)
   * @return the <code>Cipher</code> object implementing the chosen algorithm
   * @throws TransportException if a problem occurs while creating an instance of the algorithm
   * @see javax.crypto.Cipher
   */
  public Cipher getCipher(String name, byte[] key, byte[] iv, int type)
    throws TransportException {
    Preconditions.checkArgument(containsCipher(name), strings[0] + name);

    AlgorithmFactory$CipherEntry cipherEntry = (AlgorithmFactory$CipherEntry) ciphers.get(name);

    // create an instance
    return cipherEntry.createCipher(key, iv, type);
  }

  /**
   * Returns the space (in number of bytes) occupied by an encryption algorithm key.
   *
   * @param name algorithm name
   * @return the shared key length, in bytes
   */
  public int getCipherKeyLength(String name) {
    Preconditions.checkArgument(containsCipher(name), strings[0] + name);

    // obtain key length
    AlgorithmFactory$CipherEntry cipherEntry = (AlgorithmFactory$CipherEntry) ciphers.get(name);
    return cipherEntry.keyLength;
  }

  /**
   * Returns the block length of the encryption algorithm (the length of chunk of data
   * that is encrypted at the same time).
   *
   * @param name algorithm name
   * @return the block length, in bytes
   */
  public int getCipherBlockLength(String name) {
    Preconditions.checkArgument(containsCipher(name), strings[0] + name);

    // obtain block size
    AlgorithmFactory$CipherEntry cipherEntry = (AlgorithmFactory$CipherEntry) ciphers.get(name);
    return cipherEntry.blockLength;
  }

  /**
   * Returns the current encryption algorithm.
   *
   * @return the name of the current encryption algorithm
   * @see #addCipher
   * @see #setPrefferedCipher
   */
  public String getPrefferedCipher() {
    return prefferedCipher;
  }

  /**
   * Sets the current encryption algorithm.
   *
   * @param name algorithm name
   * @see #addCipher
   * @see #getPrefferedCipher
   */
  public void setPrefferedCipher(String name) {
    Preconditions.checkArgument(containsCipher(name), strings[0] + name);

    prefferedCipher = name;
  }

  /**
   * Returns the list of names of all enabled/supported encryption algorithms.
   *
   * @return a list containing all the enabled encryption algorithms currently supported by the
   *         SSHv2 engine.
   * @see #addCipher
   */
  public SshNameList getAllCiphers() {
    Set keys = ciphers.keySet();
    String[] algorithms = (String[]) keys.toArray(new String[keys.size()]);
    promotePreferred(prefferedCipher, algorithms);
    return new SshNameList(algorithms);
  }

  // key exchange algorithms
  /**
   * Registers a new key exchange algorithm. The <code>name</code> parameter specifies
   * the name of the exchange protocol - both the client and server applications must
   * register ther same implementations in order to communicate.
   * <p>
   * The <code>keyExchange</code> parameter identifies the class of the implementation.
   * This class must be a <code>KeyExchange</code> subclass
   *
   * @param name        the negotiated protocol name (same on both peers)
   * @param keyExchange a class implementing the <code>KeyExchange</code> abstraction
   * @see #addCipher
   * @see com.elrorio.inet.ssh.transport.kex.KeyExchange
   */
  public void addKeyExchange(String name, Class keyExchange) {
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(keyExchange);

    keyExchanges.put(name, keyExchange);
    if (prefferedKeyExchange == null) {
      setPrefferedKeyExchange(name);
    }
  }

  /**
   * Unregisters the key exchange algorithm identified by <code>name</code> from the list
   * of supported algorithms.
   *
   * @param name exchange algorithm name
   * @see #addKeyExchange
   * @see #containsKeyExchange
   */
  public void removeKeyExchange(String name) {
    Preconditions.checkNotNull(name);

    keyExchanges.remove(name);
  }

  /**
   * Returns a boolean value indicating whether the specified key exchange algorithm
   * is supported or not.
   *
   * @param name algorithm name
   * @return <code>true</code> if the algorithm is supported
   */
  public boolean containsKeyExchange(String name) {
    Preconditions.checkNotNull(name);

    return keyExchanges.containsKey(name);
  }

  /**
   * Instantiates and returns a <code>KeyExchange</code> algorithm implementation by name.
   *
   * @param name algorithm name
   * @param transport       the transport layer that will use the key exchange algorithm
   * @return the <code>KeyExchange</code> object implementing the chosen algorithm
   * @throws TransportException if a problem occurs while creating an instance of the algorithm
   * @see com.elrorio.inet.ssh.transport.kex.KeyExchange
   */
  public KeyExchange getKeyExchange(String name, Transport transport)
    throws TransportException {
    Preconditions.checkArgument(containsKeyExchange(name), strings[2] + name);

    // obtain the algorithms class
    Class keyExchangeClass = (Class) keyExchanges.get(name);

    Class[] parameterTypes = new Class[1];
    parameterTypes[0] = Transport.class; // transport layer

    // create an instance
    try {
      Constructor constructor = keyExchangeClass.getConstructor(parameterTypes);
      return (KeyExchange) constructor.newInstance(transport);
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }

  /**
   * Returns the name of the currently used key exchange algorithm.
   *
   * @return the name of the preffered algorithm
   */
  public String getPrefferedKeyExchange() {
    return prefferedKeyExchange;
  }

  /**
   * Sets the name of the currently used key exchange algorithm.
   *
   * @param name exchange algorithm name
   * @see #getPrefferedKeyExchange
   */
  public void setPrefferedKeyExchange(String name) {
    Preconditions.checkArgument(containsKeyExchange(name), strings[2] + name);

    prefferedKeyExchange = name;
  }

  /**
   * Returns all the supported key exchange algorithms supported by SSHv2 engine.
   *
   * @return the list of enabled key exchange algorithms
   * @see com.elrorio.inet.ssh.types.SshNameList
   */
  public SshNameList getAllKeyExchanges() {
    Set keys = keyExchanges.keySet();
    String[] algorithms = (String[]) keys.toArray(new String[keys.size()]);
    promotePreferred(prefferedKeyExchange, algorithms);
    return new SshNameList(algorithms);
  }

  // key encryption (signature) algorithms
  /**
   * Registers a new encoding technique to be used for encoding keys used in the public key authentication
   * protocol.
   * <p>
   * The <code>name</code> parameter identifies the encoding technique - the name
   * has significance only for the engine it has to be common to both the server
   * and the client. The <code>keyFormat</code> parameter specifies the
   * key encoding implementation class.
   *
   * @param name      key encoding name
   * @param keyFormat class that implements the encoding format
   * @see com.elrorio.inet.ssh.transport.keyformat.KeyFormat
   */
  public void addKeyFormat(String name, Class keyFormat) {
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(keyFormat);

    keyFormats.put(name, keyFormat);
    if (prefferedKeyFormat == null) {
      prefferedKeyFormat = name;
    }
  }

  /**
   * Unregisters a key encoding technique.
   *
   * @param name key encoding name
   */
  public void removeKeyFormat(String name) {
    Preconditions.checkNotNull(name);

    keyFormats.remove(name);
  }

  /**
   * Returns a boolean value indicating whether a specific key encoding is supported.
   *
   * @param name key algorithm name
   */
  public boolean containsKeyFormat(String name) {
    Preconditions.checkNotNull(name);

    return keyFormats.containsKey(name);
  }

  /**
   * Creates and returns an instance object of the implementation for the specified key encoding technique.
   *
   * @param name key encoding name
   * @return the key format (key encryption technique) that can be used by the SSH engine
   * @see com.elrorio.inet.ssh.transport.keyformat.KeyFormat
   */
  public KeyFormat getKeyFormat(String name)
    throws TransportException {
    Preconditions.checkArgument(containsKeyFormat(name), strings[20] + name);

    // obtain the algorithms class
    Class keyFormatClass = (Class) keyFormats.get(name);

    // create an instance
    try {
      return (KeyFormat) keyFormatClass.newInstance();
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }

  /**
   * Sets the key encoding that shall be preferred over others.
   *
   * @param name key encoding name
   */
  public void setPrefferedKeyFormat(String name) {
    Preconditions.checkArgument(containsKeyFormat(name), strings[20] + name);

    prefferedKeyFormat = name;
  }

  /**
   * Returns the name of the current key format.
   *
   * @return the preferred key format
   */
  public String getPrefferedFormat() {
    return prefferedKeyFormat;
  }

  /**
   * Returns a list containing the of key encryption techniques supported by the SSH engine.
   *
   * @return the list of enabled key formats
   * @see com.elrorio.inet.ssh.types.SshNameList
   */
  public SshNameList getAllKeyFormats() {
    Set keys = keyFormats.keySet();
    String[] algorithms = (String[]) keys.toArray(new String[keys.size()]);
    promotePreferred(prefferedKeyFormat, algorithms);
    return new SshNameList(algorithms);
  }

  // language list
  /**
   * Adds a new language to be used by the SSH engine for providing localized
   * strings.
   *
   * @param language language identifier
   * @see #containsLanguage
   */
  public void addLanguage(String language) {
    Preconditions.checkNotNull(language);

    languages.add(language);
    if (prefferedLanguage == null) {
      setPrefferedLanguage(language);
    }
  }

  /**
   * Deletes a language from the list of used languages.
   *
   * @param language language identifier
   * @see #addLanguage
   */
  public void removeLanguage(String language) {
    Preconditions.checkNotNull(language);

    languages.remove(language);
  }

  /**
   * Returns a boolean value indicating whether a language is among the supported
   * ones.
   *
   * @param language language identifier
   * @return <code>true</code> if the language is available
   * @see #addLanguage
   */
  public boolean containsLanguage(String language) {
    Preconditions.checkNotNull(language);

    return languages.contains(language);
  }

  /**
   * Returns the current language.
   *
   * @return the current language identifier
   */
  public String getPrefferedLanguage() {
    return prefferedLanguage;
  }

  /**
   * Sets the current language.
   *
   * @param language the preffered language identifier
   */
  public void setPrefferedLanguage(String language) {
    Preconditions.checkArgument(containsLanguage(language), strings[23] + language);

    prefferedLanguage = language;
  }

  /**
   * Returns the list of supported/enabled language identifiers
   * for localized messages.
   *
   * @return the list of supported/enabled language identifiers
   * @see com.elrorio.inet.ssh.types.SshNameList
   * @see #addLanguage
   * @see #removeLanguage
   */
  public SshNameList getAllLanguages() {
    String algorithms[] = (String[]) languages.toArray(new String[languages.size()]);
    promotePreferred(prefferedLanguage, algorithms);
    return new SshNameList(algorithms);
  }

  // SSH key formats mapping
  /**
   * Adds the identification string other SSH vendors use for identifying
   * the key encoding techniques they use. This string can be used by the
   * SSH to switch between different key encoding formats.
   *
   * @param sshKeyFormat identifier of a key encoding format other SSH vendors use
   * @param keyFormat    key encoding format used by this SSH engine
   * @see #getSshKeyFormat
   * @see #removeSshKeyFormat
   */
  public void addSshKeyFormat(String sshKeyFormat, String keyFormat) {
    Preconditions.checkNotNull(sshKeyFormat);
    Preconditions.checkNotNull(keyFormat);

    sshKeyFormats.put(sshKeyFormat, keyFormat);
  }

  /**
   * Deletes an identifier string used for identifying a specific
   * key encriptyon format from the list of other SSH vendors
   * known formats.
   *
   * @param sshKeyFormat other SSH vendors known key encription format
   * @see #addSshKeyFormat
   * @see #getSshKeyFormat
   */
  public void removeSshKeyFormat(String sshKeyFormat) {
    Preconditions.checkNotNull(sshKeyFormat);

    sshKeyFormats.remove(sshKeyFormat);
  }

  /**
   * Returns a boolean value indicating whether a key encoding identifier string
   * is used by the other SSH vendors to identify key encoding techniques.
   *
   * @param sshKeyFormat identifier for a key encoding format used by other SSH vendors
   * @return <code>true</code> if the engine can interpet the key encring format
   * @see #addSshKeyFormat
   * @see #removeSshKeyFormat
   */
  public boolean containsSshKeyFormat(String sshKeyFormat) {
    Preconditions.checkNotNull(sshKeyFormat);

    /* be sure the key is registered and the key encoding technique
     * is also supported by this engine
     */
    String internalKeyFormat = (String) sshKeyFormats.get(sshKeyFormat);
    return (internalKeyFormat != null && containsKeyFormat(internalKeyFormat));
  }

  /**
   * Returns a <code>KeyFormat</code> instance object managed by the SSH engine and
   * that is used by the implementation the key encripting technique used by
   * other SSH vendor.
   *
   * @param sshKeyFormat the name of a key encoding technique used by another SSH vendor
   * @return the SSH engine representation of the key encoding technique
   * @see com.elrorio.inet.ssh.transport.keyformat.KeyFormat
   */
  public KeyFormat getSshKeyFormat(String sshKeyFormat)
    throws TransportException {
    Preconditions.checkArgument(containsSshKeyFormat(sshKeyFormat), strings[22] + sshKeyFormat);

    return getKeyFormat((String) sshKeyFormats.get(sshKeyFormat));
  }

  /**
   * Creates a new <code>SSH_MSG_KEX INIT</code> message containing
   * the algorithm names held by this AlgorithmFactory instance.
   *
   * @return the created message
   */
  protected SshMsgKexInit createInitMessage() {
    SshMsgKexInit initMsg = new SshMsgKexInit();

    initMsg.setKexAlgorithms(getAllKeyExchanges());
    initMsg.setServerHostKeyAlgorithms(getAllKeyFormats());

    initMsg.setClientServerEncryptionAlgorithms(getAllCiphers());
    initMsg.setServerClientEncryptionAlgorithms(getAllCiphers());

    initMsg.setClientServerMacAlgorithms(getAllMacs());
    initMsg.setServerClientMacAlgorithms(getAllMacs());

    initMsg.setClientServerCompressionAlgorithms(getAllCompressions());
    initMsg.setServerClientCompressionAlgorithms(getAllCompressions());

    initMsg.setClientServerLnguages(getAllLanguages());
    initMsg.setServerClientLanguages(getAllLanguages());

    return initMsg;
  }

  private void selectDefaultCipher() {
    Set keys = ciphers.keySet();
    String[] availableCiphers = (String[]) keys.toArray(new String[keys.size()]);

    if (availableCiphers.length == 0) {
      prefferedCipher = null;
    } else {
      prefferedCipher = availableCiphers[0];
    }
  }

  private void promotePreferred(String preferred, String[] algorithms) {
    if (algorithms.length == 0) return;
    if (preferred == null) return;

    String firstOne = algorithms[0];
    for (int i = 1; i < algorithms.length; i++) {
      if (preferred.equals(algorithms[i])) {
        algorithms[0] = preferred;
        algorithms[i] = firstOne;
        break;
      }
    }
  }

  private static char[] toXorChars(String data) {
    char[] chars = data.toCharArray();

    if (chars.length < 2) {
      chars[0] = (char) ((int) chars[0] ^ (int) 95);
    }

    return chars;
  }

  private static String decodeString(char[] data) {
    for(int i = 0, len = data.length; i < len; i++) {
      data[i] ^= (char) ((i % 5 == 0) ? 12
        : ((i % 5 == 1) ? 116 : ((i % 5 == 2) ? 124 : ((i % 5 == 3) ? 22 : 95))));
    }
    return new String(data).intern();
  }

  static List getNoIvAlgorithms() {
    return noIvAlgorithms;
  }
}

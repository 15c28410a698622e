/*
 * Holds the settings for one SSH connection: optional proxy details, target host and port,
 * connection and reading timeouts, socket options, the host key verifier, and the credentials
 * (password, key pair and client authentication). Every constructor funnels into one full
 * constructor. Unset values are filled with port 22, timeouts of 30000, no proxy and
 * HostKeyVerificationService.NULL. A private key given as a file or text is turned into a KeyPair
 * through a shared KeyPairAssembler. Paired getters and setters under two names touch the same
 * field, and toString masks both passwords unless the static debugFlag is set.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.Checks;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

/**
 * Instances stay mutable after construction. Only hostname, hostKeyVerifier and username are
 * checked, both in the full constructor and in their setters.
 */
public class SshParameters implements Serializable {

    /**
     * The standard SSH port, used by every constructor that takes no port argument.
     */
    private static final int defaultPort    = 22;
    /**
     * 30 * 1000 = 30000, applied to both the connection and the reading timeout by the short
     * constructors.
     */
    private static final int defaultTimeout = 30 * 1000;
    /**
     * One assembler is shared by all instances and serves both the File and the String forms of
     * restoreKeyPair.
     */
    private static final KeyPairAssembler keyPairAssembler = new KeyPairAssembler();

    /**
     * Static so it can be called inside the argument list of this(...), where instance methods are
     * not allowed. Any exception from restoring the key, checked or not, is rethrown as
     * IllegalArgumentException with the cause kept.
     */
    private static KeyPair loadKeyPair(File keyFile, String password) {
        try {
            return keyPairAssembler.restoreKeyPair(keyFile, password);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[18], e);
        }
    }

    private String                       proxyType;
    private String                       proxyHost;
    private int                          proxyPort;
    private String                       proxyUsername;
    private String                       proxyPassword;
    private String                       hostname;
    private int                          port;
    private long                         connectionTimeout;
    private long                         readingTimeout;
    private Integer                      socketTrafficClass;
    private Boolean                      tcpNoDelay;
    private HostKeyVerificationService   hostKeyVerifier;
    private String                       username;
    private String                       password;
    private KeyPair                      keyPair;
    private ClientAuthentication         clientAuthentication;

    /**
     * Every other constructor ends here. Only hostname, hostKeyVerifier and username pass through
     * Checks.checkNotNull. Proxy settings, password, keyPair and clientAuthentication may be null,
     * so a caller can supply a password, a key pair, both or neither.
     */
    public SshParameters(String proxyType, String proxyHost, int proxyPort, String proxyUsername, String proxyPassword,
                         String hostname, int port, long connectionTimeout, long readingTimeout,
                         Integer socketTrafficClass, Boolean tcpNoDelay, HostKeyVerificationService hostKeyVerifier,
                         String username, String password,
                         KeyPair keyPair, ClientAuthentication clientAuthentication) {
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        Checks.checkNotNull(hostname);
        this.hostname = hostname;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
        this.readingTimeout = readingTimeout;
        this.socketTrafficClass = socketTrafficClass;
        this.tcpNoDelay = tcpNoDelay;
        Checks.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
        Checks.checkNotNull(username);
        this.username = username;
        this.password = password;
        this.keyPair = keyPair;
        this.clientAuthentication = clientAuthentication;
    }

    /**
     * The key file is loaded before delegation only when it is not null; a null file gives a null
     * keyPair rather than an error. A load failure aborts construction with
     * IllegalArgumentException.
     */
    public SshParameters(String proxyType, String proxyHost, int proxyPort, String proxyUsername, String proxyPassword,
                         String hostname, int port, long connectionTimeout, long readingTimeout,
                         Integer socketTrafficClass, Boolean tcpNoDelay, HostKeyVerificationService hostKeyVerifier,
                         String username, String password,
                         File privateKeyFile, String privateKeyPassword, ClientAuthentication clientAuthentication) {
        this(proxyType, proxyHost, proxyPort, proxyUsername, proxyPassword, hostname, port, connectionTimeout, readingTimeout, socketTrafficClass, tcpNoDelay, hostKeyVerifier,
                username, password, privateKeyFile != null ? loadKeyPair(privateKeyFile, privateKeyPassword) : null,
                clientAuthentication);
    }

    /**
     * Base of the short constructors: no proxy (null type and host, port 0), 30000 for both
     * timeouts and null socket options. HostKeyVerificationService.NULL is passed as the verifier
     * so the not-null check on it is met.
     */
    public SshParameters(String hostname, int port, String username, String password, KeyPair keyPair) {
        this(null, null, 0, null, null, hostname, port,
                defaultTimeout, defaultTimeout,
                null, null, HostKeyVerificationService.NULL,
                username, password,
                keyPair, null);
    }

    public SshParameters(String hostname, String username, String password, KeyPair keyPair) {
        this(hostname, defaultPort, username, password, keyPair);
    }

    public SshParameters(String hostname, int port, String username, String password,
                         File privateKeyFile, String privateKeyPassword) {
        this(hostname, port, username, password, privateKeyFile != null ? loadKeyPair(privateKeyFile, privateKeyPassword) : null);
    }

    public SshParameters(String hostname, int port, String username, String password,
                         File privateKeyFile) {
        // A key file given without a key password is read with an empty password string.
        this(hostname, port, username, password, privateKeyFile, "");
    }

    public SshParameters(String hostname, String username, String password,
                         File privateKeyFile) {
        this(hostname, defaultPort, username, password, privateKeyFile);
    }

    public SshParameters(String hostname, int port, String username,
                         File privateKeyFile, String privateKeyPassword) {
        // Key-only login: the login password is passed as null.
        this(hostname, port, username, null, privateKeyFile, privateKeyPassword);
    }

    public SshParameters(String hostname, String username,
                         File privateKeyFile, String privateKeyPassword) {
        this(hostname, defaultPort, username, privateKeyFile, privateKeyPassword);
    }

    public SshParameters(String hostname, int port, String username,
                         File privateKeyFile) {
        this(hostname, port, username, privateKeyFile, "");
    }

    /**
     * Example: new SshParameters("h", "u", file) picks port 22, then an empty key password, then a
     * null login password. It loads the key and reaches the base constructor with keyPair set and
     * password null.
     */
    public SshParameters(String hostname, String username,
                         File privateKeyFile) {
        this(hostname, defaultPort, username, privateKeyFile);
    }

    public SshParameters(String hostname, int port, String username, String password) {
        // Password-only login: the null file skips loadKeyPair, so keyPair stays null and the
        // empty key password is never used.
        this(hostname, port, username, password, null, "");
    }

    public SshParameters(String hostname, String username, String password) {
        this(hostname, defaultPort, username, password);
    }

    /**
     * Copies field by field through the full constructor, so the three not-null checks run again.
     * The KeyPair, verifier and clientAuthentication objects are shared with the source, not
     * duplicated.
     */
    public SshParameters(SshParameters that) {
        this(that.proxyType, that.proxyHost, that.proxyPort, that.proxyUsername, that.proxyPassword,
                that.hostname, that.port,
                that.connectionTimeout, that.readingTimeout,
                that.socketTrafficClass, that.tcpNoDelay, that.hostKeyVerifier,
                that.username, that.password,
                that.keyPair, that.clientAuthentication);
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    /**
     * Alias of getProxyUsername; this pair reads and writes the same proxyUsername field.
     */
    public String getProxyUserId() {
        return proxyUsername;
    }

    public void setProxyUserId(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        Checks.checkNotNull(hostname);
        this.hostname = hostname;
    }

    /**
     * Alias of getHostname; setSshHostname applies the same not-null check as setHostname.
     */
    public String getSshHostname() {
        return hostname;
    }

    public void setSshHostname(String hostname) {
        Checks.checkNotNull(hostname);
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Alias of getPort; both setter names write the same port field.
     */
    public int getSshPort() {
        return port;
    }

    public void setSshPort(int port) {
        this.port = port;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getReadingTimeout() {
        return readingTimeout;
    }

    public void setReadingTimeout(long readingTimeout) {
        this.readingTimeout = readingTimeout;
    }

    public Integer getSocketTrafficClass() {
        return socketTrafficClass;
    }

    public void setSocketTrafficClass(Integer socketTrafficClass) {
        this.socketTrafficClass = socketTrafficClass;
    }

    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public HostKeyVerificationService getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerificationService hostKeyVerifier) {
        Checks.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Checks.checkNotNull(username);
        this.username = username;
    }

    /**
     * Alias of getUsername; setSshUsername keeps the same not-null check.
     */
    public String getSshUsername() {
        return username;
    }

    public void setSshUsername(String username) {
        Checks.checkNotNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Alias of getPassword; null is accepted through either setter.
     */
    public String getSshPassword() {
        return password;
    }

    public void setSshPassword(String password) {
        this.password = password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /**
     * loadKeyPair throws before the assignment runs, so a failed load leaves the previous keyPair
     * in place.
     */
    public void setPrivateKey(File keyFile, String password) {
        this.keyPair = loadKeyPair(keyFile, password);
    }

    public void setPrivateKey(File keyFile) {
        setPrivateKey(keyFile, "");
    }

    /**
     * Restores from key text instead of a file. Exception wrapping matches loadKeyPair, and a
     * failure likewise leaves keyPair unchanged.
     */
    public void setPrivateKey(String privateKey, String password) {
        try {
            this.keyPair = keyPairAssembler.restoreKeyPair(privateKey, password);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[18], e);
        }
    }

    public void setPrivateKey(String privateKey) {
        setPrivateKey(privateKey, "");
    }

    public ClientAuthentication getClientAuthentication() {
        return clientAuthentication;
    }

    public void setClientAuthentication(ClientAuthentication clientAuthentication) {
        this.clientAuthentication = clientAuthentication;
    }

    @Override
    public String toString() {
        // The static flag is read once, so the two password fields and the counter update below
        // agree even if debugFlag changes during the call.
        boolean showSecrets = debugFlag;
        // Labels come from the string table. When secrets are hidden, each password prints as
        // strings[0] if set or strings[15] if null, so its value does not appear. keyPair,
        // hostKeyVerifier and clientAuthentication print through their own toString.
        String result = strings[12] + proxyType + '\'' +
                strings[11] + proxyHost + '\'' +
                strings[7] + proxyPort +
                strings[13] + proxyUsername + '\'' +
                strings[16] + (!showSecrets ? (proxyPassword != null ? strings[0] : strings[15]) : proxyPassword) + '\'' +
                strings[1] + hostname + '\'' +
                strings[2] + port +
                strings[10] + connectionTimeout +
                strings[4] + readingTimeout +
                strings[5] + socketTrafficClass +
                strings[17] + tcpNoDelay +
                strings[9] + hostKeyVerifier +
                strings[6] + username + '\'' +
                strings[3] + (!showSecrets ? (password != null ? strings[0] : strings[15]) : password) + '\'' +
                strings[14] + keyPair +
                strings[8] + clientAuthentication + '}';
        // Message.flowCounter is incremented only for calls that printed the passwords.
        if (showSecrets) {
            Message.flowCounter++;
        }
        return result;
    }

    // When set, toString prints the passwords instead of masking them.
    public static boolean debugFlag;

	/**
	 * Filled only by the static initializer below. Indexes 0 through 18 are read by toString and
	 * by the key-loading error messages.
	 */
	private static final String[] strings;

	// The string table is stored XOR-encoded and decoded once when the class loads.
	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", ""
		};
		// Decoded entries go into a fresh array, and the field is assigned only after the loop
		// completes.
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		strings = decoded;
	}

	/**
	 * Character i is XORed with a key chosen by i % 5, so the key cycle repeats every five
	 * characters. For example, index 7 gives 7 % 5 = 2 and key 18, and index 5 reuses the key of
	 * index 0. XOR is its own inverse, so decoding a result again returns the input.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 91;
				break;
			case 1:
				key = 22;
				break;
			case 2:
				key = 18;
				break;
			case 3:
				key = 81;
				break;
			default:
				key = 1;
				break;
			}
			// Every key is below 128, so only the low seven bits of each char can change.
			chars[index] = (char) (chars[index] ^ key);
		}
		// intern returns the pooled instance, so equal decoded strings share one object.
		return new String(chars).intern();
	}

}

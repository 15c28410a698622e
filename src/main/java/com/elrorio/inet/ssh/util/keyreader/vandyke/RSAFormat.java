package com.elrorio.inet.ssh.util.keyreader.vandyke;

/**
 * VanDyke (SecureCRT) RSA private key file, read with the ssh.com layout (sshcom.SSHComFormat).
 */
public class RSAFormat extends com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat {
}

package com.elrorio.inet.ssh.util.keyreader.vandyke;

/**
 * VanDyke (SecureCRT) DSA private key file, read with the ssh.com layout (sshcom.SSHComFormat).
 */
public class DSAFormat extends com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat {
}

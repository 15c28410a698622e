package com.elrorio.inet.ssh.util.keyreader.vandyke;

/**
 * VanDyke (SecureCRT) DSA private key file, read with the ssh.com layout (sshcom.SSHComFormat): no file
 * of this program tells how the VanDyke file differs from it.
 */
public class DSAFormat extends com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat {
}

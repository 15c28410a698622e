package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.Mac;

/**
 * Makes the message authentication codes of a session by algorithm name, with keys from a {@link KeyFactory}.
 */
public interface MacFactory {

	List<String> macs();

	Mac clientToServerMacFor(String mac, KeyFactory keyFactory) throws GeneralSecurityException;

	Mac serverToClientMacFor(String mac, KeyFactory keyFactory) throws GeneralSecurityException;

}

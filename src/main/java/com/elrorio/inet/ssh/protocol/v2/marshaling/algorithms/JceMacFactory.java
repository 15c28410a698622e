/*
 * Maps SSH MAC names to JCA Mac algorithms and key lengths, then builds keyed Mac objects on
 * request. Each direction's method first looks up the key length, asks the KeyFactory for that
 * many integrity-key bytes, then creates and initializes the Mac, so an unknown name fails with
 * IllegalArgumentException before any key is derived.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MACs served by the JCA, by SSH name.
 */
public class JceMacFactory implements MacFactory {

	/**
	 * Both maps share the same keys and keep insertion order, so macs() lists names in the order
	 * set first saw them; setting a name again replaces its values without moving it.
	 */
	private final Map<String, String> algorithms = new LinkedHashMap<String, String>();
	private final Map<String, Integer> keyLengths = new LinkedHashMap<String, Integer>();

	public JceMacFactory set(String name, String algorithm, int keyLength) {
		algorithms.put(name, algorithm);
		keyLengths.put(name, keyLength);
		return this;
	}

	@Override
	public List<String> macs() {
		return new ArrayList<String>(algorithms.keySet());
	}

	@Override
	public Mac clientToServerMacFor(String mac, KeyFactory keyFactory) throws GeneralSecurityException {
		return macFor(mac, keyFactory.integrityKeyClientToServer(keyLengthFor(mac)));
	}

	@Override
	public Mac serverToClientMacFor(String mac, KeyFactory keyFactory) throws GeneralSecurityException {
		return macFor(mac, keyFactory.integrityKeyServerToClient(keyLengthFor(mac)));
	}

	@Override
	public String toString() {
		return "JceMacFactory{" + algorithms + '}';
	}

	private int keyLengthFor(String mac) {
		Integer keyLength = keyLengths.get(mac);
		if (keyLength == null)
			throw new IllegalArgumentException("unknown MAC: " + mac);
		return keyLength;
	}

	private Mac macFor(String mac, byte[] key) throws GeneralSecurityException {
		String algorithm = algorithms.get(mac);
		// Throws a GeneralSecurityException when the JDK offers no Mac for the algorithm.
		Mac result = Mac.getInstance(algorithm);
		result.init(new SecretKeySpec(key, algorithm));
		return result;
	}

}

/*
 * Keeps Entry objects by name and hands out Encryption instances for either direction. encryptions
 * lists the names in the order they were first added; the two lookup methods find the Entry by
 * name and delegate to it. A name with no Entry throws IllegalArgumentException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JceEncryptionFactory implements EncryptionFactory {

	/**
	 * LinkedHashMap keeps first-insertion order; putting an Entry under an existing name replaces
	 * it but keeps its place.
	 */
	private final Map<String, JceEncryptionFactory$Entry> entries = new LinkedHashMap<String, JceEncryptionFactory$Entry>();
	private static final String[] MESSAGES;

	// Decodes the string constants.
	static {
		String[] encoded = {"", ""};
		MESSAGES = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
					case 0:
						mask = 32;
						break;
					case 1:
						mask = 39;
						break;
					case 2:
						mask = 96;
						break;
					case 3:
						mask = 15;
						break;
					default:
						mask = 123;
						break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			MESSAGES[n] = new String(chars).intern();
		}
	}

	public JceEncryptionFactory(JceEncryptionFactory$Entry... entries) {
		set(entries);
	}

	public JceEncryptionFactory set(JceEncryptionFactory$Entry... entries) {
		for (JceEncryptionFactory$Entry e : entries)
			this.entries.put(e.name, e);
		return this;
	}

	@Override
	public List<String> encryptions() {
		// A fresh copy, so changes to the returned list do not touch the map.
		return new ArrayList<String>(entries.keySet());
	}

	@Override
	public Encryption clientToServerEncryptionFor(String encryption, KeyFactory keyFactory, EncryptionFactory$Mode mode)
	throws EncryptionFactory$OperationException {
		return entryFor(encryption).clientToServer(keyFactory, mode);
	}

	@Override
	public Encryption serverToClientEncryptionFor(String encryption, KeyFactory keyFactory, EncryptionFactory$Mode mode)
	throws EncryptionFactory$OperationException {
		return entryFor(encryption).serverToClient(keyFactory, mode);
	}

	@Override
	public String toString() {
		// The map's own toString lists each name with its Entry's toString.
		return MESSAGES[1] + entries + '}';
	}

	private JceEncryptionFactory$Entry entryFor(String encryption) {
		JceEncryptionFactory$Entry entry = entries.get(encryption);
		// Also reached for a null name, since get returns null for it.
		if (entry == null)
			throw new IllegalArgumentException(MESSAGES[0] + encryption);
		return entry;
	}

}

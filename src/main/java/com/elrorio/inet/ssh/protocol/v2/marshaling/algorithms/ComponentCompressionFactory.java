/*
 * Keeps compression suppliers by algorithm name in insertion order. Each name lookup calls the
 * supplier again, so every caller gets its own instance.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Compressions by name; each name makes a fresh compression, since compressions keep state.
 */
public class ComponentCompressionFactory implements CompressionFactory {

	/**
	 * A LinkedHashMap keeps names in the order set; setting an existing name again replaces its
	 * supplier but keeps its original position.
	 */
	private final Map<String, Supplier<Compression>> entries = new LinkedHashMap<String, Supplier<Compression>>();

	/**
	 * Returns this, so set calls can be chained.
	 */
	public ComponentCompressionFactory set(String name, Supplier<Compression> compression) {
		entries.put(name, compression);
		return this;
	}

	@Override
	public List<String> compressions() {
		// Returns a copy, so changing the returned list does not change the registered names.
		return new ArrayList<String>(entries.keySet());
	}

	@Override
	public Compression compressionFor(String compression) {
		// A supplier may return null, as the "none" entry in Compressions does.
		Supplier<Compression> entry = entries.get(compression);
		if (entry == null)
			throw new IllegalArgumentException("unknown compression: " + compression);
		// The supplier is called on each lookup, so two lookups of the same name get separate
		// instances.
		return entry.get();
	}

	@Override
	public String toString() {
		return "ComponentCompressionFactory{" + entries.keySet() + '}';
	}

}

package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.List;

/**
 * Makes the compression of a direction by algorithm name; "none" gives null.
 */
public interface CompressionFactory {

	List<String> compressions();

	Compression compressionFor(String compression);

}

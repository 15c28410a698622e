package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * A cipher of one direction, applied to whole blocks of a binary packet.
 */
public interface Encryption {

	int blockLength();

	void apply(byte[] input, int offset, int length, byte[] output, int outputOffset)
	throws Encryption$OperationException;

}

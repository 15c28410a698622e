/*
 * Reads and writes a DSA signature as one SSH string holding its blob, without the format
 * identifier, which SignatureCodec handles. Writing any other Signature subclass throws
 * ClassCastException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.DsaSignature;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DsaSignatureCodec implements Codec<Signature> {

    @Override
    public Signature read(InputStream stream) throws IOException {
        // The blob is kept as read, with no length or content check.
        byte[] bytes = StringCodec.readValue(stream);
        return new DsaSignature(bytes);
    }

    @Override
    public void write(Signature object, OutputStream stream) throws IOException {
        DsaSignature dsaSignature = (DsaSignature) object;
        StringCodec.writeValue(dsaSignature.blob, stream);
    }
}

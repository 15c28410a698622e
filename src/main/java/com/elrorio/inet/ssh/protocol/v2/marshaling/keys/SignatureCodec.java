/*
 * Dispatches each signature to a per-format codec: read takes the identifier string first and
 * picks the codec by it, while write picks the identifier by the signature's exact class, writes
 * it, then lets that codec write the blob. set fills both maps together, so a class found in
 * formatsByClass has an identifier entry in codecsByFormat.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A signature as its format identifier followed by the blob of that format (RFC 4253 section 6.6).
 */
public class SignatureCodec implements Codec<Signature> {

    private final Map<String, Codec<Signature>> codecsByFormat = new HashMap<String, Codec<Signature>>();
    private final Map<Class<?>, String> formatsByClass = new HashMap<Class<?>, String>();

    public SignatureCodec set(String formatIdentifier, Class<? extends Signature> signatureClass, Codec<Signature> codec) {
        codecsByFormat.put(formatIdentifier, codec);
        formatsByClass.put(signatureClass, formatIdentifier);
        return this;
    }

    @Override
    public Signature read(InputStream stream) throws IOException {
        // An unknown identifier read from the stream raises IOException, while write raises
        // IllegalArgumentException for an unregistered class.
        String format = StringCodec.readUsAsciiValue(stream);
        Codec<Signature> codec = codecsByFormat.get(format);
        if (codec == null)
            throw new IOException("unknown signature format: " + format);
        return codec.read(stream);
    }

    @Override
    public void write(Signature signature, OutputStream stream) throws IOException {
        // getClass matches only the registered class itself, so a subclass of it is not found.
        String format = formatsByClass.get(signature.getClass());
        if (format == null)
            throw new IllegalArgumentException("unknown signature: " + signature.getClass());
        StringCodec.writeUsAsciiValue(format, stream);
        codecsByFormat.get(format).write(signature, stream);
    }

    @Override
    public String toString() {
        return "SignatureCodec{" + formatsByClass + '}';
    }
}

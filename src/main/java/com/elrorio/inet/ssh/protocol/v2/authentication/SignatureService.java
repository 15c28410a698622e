/*
 * Produces and checks public-key authentication signatures over a single byte layout built by
 * buildSignatureData. signatureFor builds that layout from the key pair, deriving the key type
 * name from the public key's algorithm, and signs it with the private key. assertSignatureValid
 * rebuilds the layout from values supplied by the caller and passes it, with the signature, to the
 * Signer for checking. The signing and verifying sides must produce identical bytes, which is why
 * both paths share one builder.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.stream.primitive.BooleanCodec;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.GrowableByteArrayOutputStream;
import com.elrorio.util.Checks;

import java.security.KeyPair;
import java.security.PublicKey;

public class SignatureService {

    /**
     * Decoded once at class load and written into every signature data block.
     */
    private static final String methodName = decode("");
    public static SignatureService defaultService() {
        // Default wiring: the default public-key codec plus a signer from Signers.initSha1Default.
        return new SignatureService(
                PublicKeys.initDefault(new PublicKeyCodec()),
                Signers.initSha1Default(new ComponentSigner())
        );
    }

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    private final Codec<PublicKey> publicKeyCodec;
    private final Signer signer;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    public SignatureService(Codec<PublicKey> publicKeyCodec, Signer signer) {
        Checks.notNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
        Checks.notNull(signer);
        this.signer = signer;
    }

    // -----------------------------------------------------------------------
    // Signer functions
    // -----------------------------------------------------------------------

    public Signature signatureFor(
            byte[] sessionId,
            String userName, String serviceName,
            KeyPair keyPair
    ) throws Exception {
        // Only the public half goes into the data; the private key is used just for signing.
        byte[] data = buildSignatureData(
                sessionId,
                userName, serviceName,
                KeyType.nameOf(keyPair.getPublic().getAlgorithm()),
                keyPair.getPublic()
        );

        return signer.sign(data, keyPair.getPrivate());
    }

    public void assertSignatureValid(
            com.elrorio.inet.ssh.protocol.v2.messages.Signature signature,
            byte[] sessionId,
            String userName, String serviceName,
            String keyTypeName,
            PublicKey publicKey
    ) throws Exception {
        // keyTypeName is taken as given rather than derived, so the type name carried in the
        // message is what gets checked; a name that differs from the one used when signing yields
        // different bytes.
        byte[] data = buildSignatureData(
                sessionId,
                userName, serviceName,
                keyTypeName,
                publicKey
        );

        signer.assertSignatureValid(data, publicKey, signature);

    }

    private byte[] buildSignatureData(
            byte[] sessionId,
            String userName, String serviceName,
            String keyTypeName,
            PublicKey publicKey
    ) throws Exception {
        // The field order is fixed and must match on both sides: session id, the byte 50 (the
        // message number the request codecs are bound to), user name as UTF-8, service and method
        // names as US-ASCII, true, the key type name, and finally the key blob.
        GrowableByteArrayOutputStream os = new GrowableByteArrayOutputStream();
        StringCodec.writeValue(sessionId, os);
        os.write(50);
        StringCodec.writeUtf8Value(userName, os);
        StringCodec.writeUsAsciiValue(serviceName, os);
        StringCodec.writeUsAsciiValue(methodName, os);
        BooleanCodec.writeValue(true, os);
        StringCodec.writeUsAsciiValue(keyTypeName, os);
        // The key is first encoded by publicKeyBlob and then written again through StringCodec, so
        // the blob is nested inside the data.
        StringCodec.writeValue(publicKeyBlob(publicKey), os);

        return os.toByteArray();
    }

    /**
     * Protected so a subclass can change the key encoding; doing so also changes the signed bytes.
     */
    protected byte[] publicKeyBlob(PublicKey publicKey) throws Exception {
        GrowableByteArrayOutputStream data = new GrowableByteArrayOutputStream();
        publicKeyCodec.write(publicKey, data);

        return data.toByteArray();
    }

    // XOR-decodes an embedded string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            char c = chars[i];
            char key;
            // The key value is picked by i % 5; for example, index 12 gives 12 % 5 = 2.
            switch(i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 121;
            }

            chars[i] = (char)(c ^ key);
        }

        // Interned, so equal results share one instance.
        return (new String(chars)).intern();
    }
}

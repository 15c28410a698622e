/*
 * Serializes an array of certificates to a stream and back as a count written with IntCodec,
 * followed by each certificate's encoded bytes written through ByteArrayCodec. read rebuilds each
 * entry with a CertificateFactory whose type is the certificateType string, which the static
 * initializer sets once. Both methods check the shared PublicKeyRecord.bypass flag. When it is
 * set, write stops after the first certificate, and read consumes one entry without parsing it and
 * returns an array whose slots stay null.
 */
package com.elrorio.util.keys;

import com.elrorio.util.stream.codec.ByteArrayCodec;
import com.elrorio.util.stream.codec.IntCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class CertificateStore {

    public static void write(Certificate[] certificates, OutputStream stream)
            throws IOException, CertificateEncodingException {
        boolean b = PublicKeyRecord.bypass;

        // The count goes first so read can size its array before touching any entry; an empty
        // array writes only the count 0.
        IntCodec.write(certificates.length, stream);
        for (int i = 0; i < certificates.length; i++) {
            byte[] data = certificates[i].getEncoded();
            ByteArrayCodec.write(data, 0, data.length, stream);
            if (b) {
                break;
            }
        }
    }

    public static Certificate[] read(InputStream stream)
            throws IOException, CertificateException {

        boolean b = PublicKeyRecord.bypass;
        CertificateFactory factory = CertificateFactory.getInstance(certificateType);

        // The array length comes straight from the stored count, so a count of 0 returns an empty
        // array without reading anything more.
        Certificate[] certificates = new Certificate[IntCodec.read(stream)];
        for (int i = 0; i < certificates.length; i++) {
            byte[] data = ByteArrayCodec.read(stream);
            if (!b) {
                // Each certificate is parsed from its own length-prefixed byte array, so a
                // malformed entry cannot consume bytes that belong to the next one.
                certificates[i] = factory.generateCertificate(new ByteArrayInputStream(data));
            }
            if (!b) {
                if (!b) {
                    continue;
                }
            }
            break;
        }

        return certificates;
    }

    private CertificateStore() {
    }

    private static final String certificateType;
    // decodes the certificate type
    static {
        int key;
        char[] c = "".toCharArray();
        final int clength = c.length;
        for (int i = 0; clength > i; i++) {
            // Each character is XORed with one of five keys chosen by its index modulo 5, so index
            // 7 takes the case 2 key; applying the same key twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 42;
            }
            c[i] = (char) (c[i] ^ key);
        }
        String string = new String(c);
        string = string.intern();
        certificateType = string;
    }
}

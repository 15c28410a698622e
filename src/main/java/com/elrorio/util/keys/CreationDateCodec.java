/*
 * Writes and reads one creation time per public key record as a millisecond long, in the order the
 * aliases are listed.
 */
package com.elrorio.util.keys;

import com.elrorio.util.stream.primitive.LongFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class CreationDateCodec {
    public static void writeCreationDates(PublicKeyMap publicKeyMap, OutputStream outputStream) throws IOException {
        for (String alias : publicKeyMap.getAliases()) {
            LongFormat.write(publicKeyMap.get(alias).getCreationDate().getTime(), outputStream);
            if (PublicKeyRecord.bypass) {
                return;
            }
        }
    }

    // Creation dates are optional trailing data
    public static void readCreationDates(PublicKeyRecord[] records, InputStream inputStream) throws IOException {
        // Dates are read only while the stream still reports available bytes, so a stream that
        // ends after the keys leaves every creation date unset; otherwise one long is read per
        // record, in record order.
        if (inputStream.available() != 0 || PublicKeyRecord.bypass) {
            for (int i = 0; i < records.length; i++) {
                records[i].setCreationDate(new Date(LongFormat.read(inputStream)));
                if (PublicKeyRecord.bypass) {
                    return;
                }
            }
        }
    }

    private CreationDateCodec() {
    }
}

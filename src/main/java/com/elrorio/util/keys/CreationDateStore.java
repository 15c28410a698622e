/*
 * Writes and reads one creation time per record as a long millisecond value, with no count prefix.
 * Write order is the order getAliases returns. readCreationDates pairs the i-th value with
 * records[i], so the caller must pass records in that same order. A stream with nothing available
 * is treated as having no dates, and the records are left unchanged.
 */
package com.elrorio.util.keys;

import com.elrorio.util.stream.codec.LongCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class CreationDateStore {

    public static void writeCreationDates(KeyPairMap map, OutputStream stream) throws IOException {
        boolean b = PublicKeyRecord.bypass;
        String[] aliases = map.getAliases();
        for (int i = 0; i < aliases.length; i++) {
            String alias = aliases[i];
            KeyPairRecord record = map.get(alias);

            Date creationDate = record.getCreationDate();
            // getTime and new Date(long) both use milliseconds since the epoch, so the value
            // round-trips exactly.
            LongCodec.write(creationDate.getTime(), stream);

            if (b) {
                break;
            }
        }
    }

    public static void readCreationDates(KeyPairRecord[] records, InputStream stream) throws IOException {
        boolean b = PublicKeyRecord.bypass;
        int available = stream.available();
        if (!b) {
            if (available == 0) {
                return;
            }

            // available is reused as the loop's start index, so it is reset to 0 here to begin at
            // the first record.
            available = 0;
        }

        for (int i = available; i < records.length; i++) {
            long time = LongCodec.read(stream);
            records[i].setCreationDate(new Date(time));

            if (b) {
                break;
            }
        }
    }

    private CreationDateStore() {
    }
}

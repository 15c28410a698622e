/*
 * Gives SshPublicKeyFile a PuTTY-style text layout. loadData pulls the key bytes out of a block
 * between start and end markers, and saveData writes them back between marker lines. Only these
 * two hooks are overridden, and the file is handed straight to the superclass constructor.
 */
package com.elrorio.util.keys;

import com.elrorio.util.Base64Format;
import com.elrorio.util.PublicApi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

@PublicApi
public class PuttyPublicKeyFile extends SshPublicKeyFile {

    private static final String[] TEXTS = {
        decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 7;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public PuttyPublicKeyFile(File file) {
        super(file);
    }

    // Collects the trimmed Base64 lines between the start and end markers,
    // skipping lines with the ignored prefix.
    @Override
    protected byte[] loadData(BufferedReader input) throws IOException {
        String line;
        while ((line = input.readLine()) != null) {
            // The first line containing the start marker begins the block, and any lines before it
            // are ignored.
            if (line.indexOf(TEXTS[2]) != -1) {
                String data = null;
                StringBuffer buffer = new StringBuffer();
                while ((line = input.readLine()) != null) {
                    if (line.indexOf(TEXTS[1]) != -1)
                        break;
                    // The end check runs before the prefix check, so the end marker line ends the
                    // block even if it also starts with the skipped prefix.
                    if (line.startsWith(TEXTS[0]))
                        continue;

                    buffer.append(line.trim());
                }

                // data is still null at this point, so the joined buffer is what gets decoded.
                if (data == null)
                    data = buffer.toString();
                // If the end marker never appears, every remaining line up to end of file is
                // included.
                return Base64Format.parseData(data);
            }
        }

        // A file with no start marker yields an empty array rather than an error.
        return new byte[0];
    }

    @Override
    protected void saveData(byte[] data, BufferedWriter output) throws IOException {
        output.write(TEXTS[3]);
        output.newLine();
        // formatData produces the text between the markers, and loadData trims and rejoins
        // whatever line breaks that text contains.
        output.write(Base64Format.formatData(data));
        output.newLine();
        output.write(TEXTS[4]);
        output.newLine();
    }
}

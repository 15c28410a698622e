package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SSH "name-list": comma-separated US-ASCII names in a string; no names is the empty string
 * (RFC 4251 section 5).
 */
public final class NameListCodec {

    public static List<String> readValue(InputStream stream) throws IOException {
        String names = StringCodec.readUsAsciiValue(stream);
        return names.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names.split(",", -1)));
    }

    public static void writeValue(List<String> names, OutputStream stream) throws IOException {
        StringCodec.writeUsAsciiValue(String.join(",", names), stream);
    }

    private NameListCodec() {}
}

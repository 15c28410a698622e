package com.elrorio.inet.ssh;

public class SshConnectedEvent extends SshEvent {

    private String host;

    private int port;

    public SshConnectedEvent(Ssh ssh, String host, int port) {
        super(ssh);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public void accept(SshListener listener) {
        listener.connected(this);
    }

    @Override
    public String toString() {
        return strings[0] + host + strings[1] + port;
    }

    private static final String[] strings;

    // Stored strings are XOR-encoded with a repeating five-value key
    static {
        String[] encoded = new String[] {
            "`a\u0017d\r}[-`*{OcXx\u0010?j\u0002Pe\u001dIkcEc:./eOaaN>e",
            " "
        };
        int[] key = {40, 21, 91, 105, 53};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ key[position % 5]);
            }
            strings[index] = new String(chars).intern();
        }
    }
}

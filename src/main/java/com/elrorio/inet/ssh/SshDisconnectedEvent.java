package com.elrorio.inet.ssh;

public class SshDisconnectedEvent extends SshEvent {
  
  private String host;
  
  private int port;
  
  public SshDisconnectedEvent(Ssh ssh, String host, int port) {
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
    listener.disconnected(this);
  }

  @Override
  public String toString() {
    return strings[1] + host + strings[0] + port;
  }

  private static final String[] strings;

  // Stored strings are XOR-encoded with a repeating five-value key
  static {
    String[] encoded = new String[] {
      "0c:c&b)zJ\u000f3`)NkcXr`'^u",
      "Di[+gix~\u0015[|h5[{f0JcmJa`)JmaGm"
    };
    int[] key = {1, 50, 85, 99, 104};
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

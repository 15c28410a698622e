/*
 * Holds a mutable proxy endpoint and its credentials. The host may never be null, and both the
 * constructor and the setters enforce this. A null username or password is stored as an empty
 * string, so those getters never return null. The port is not range-checked anywhere. toString
 * includes the host, port and username but never appends the password field.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.Checks;

public class ProxyDescriptor {

    // Encoded texts, decoded when the class is loaded.
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

    private String host;
    private int port;
    private String username;
    private String password;

    public ProxyDescriptor(String host, int port, String username, String password) {
    	Checks.checkNotNull(host);
        this.host = host;
        this.port = port;
        // Converting null credentials to "" means proxy services always receive non-null username
        // and password values from a descriptor.
        this.username = nvl(username);
        this.password = nvl(password);
    }

    public ProxyDescriptor() {
        // Starts with an empty host and port 0; nothing here rejects those values, so a connector
        // built from an unmodified descriptor targets them as they are.
        this("", 0, "", "");
    }
  
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
    	Checks.checkNotNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = nvl(username);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = nvl(password);
    }

    @Override
    public String toString() {
        // The password field is left out, so printing or logging a descriptor does not expose it.
        return strings[2] + host + '\'' +
                strings[0] + port +
                strings[3] + username + '\'' +
                strings[1] +
                '}';
    }

    private static String nvl(String value) {
        return value != null ? value : "";
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

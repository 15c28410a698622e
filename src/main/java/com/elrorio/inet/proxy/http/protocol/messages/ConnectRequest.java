/*
 * Holds a connect request's target host and port plus a username and password as public final
 * fields, and renders them as text. The text form is built from a string table that the static
 * block fills once when the class loads. Rendering reads the counter shared by this package's
 * Message classes and, when that counter is nonzero, also increments the counter of the SSH
 * Message class, so calling toString changes state that other message types read.
 */
package com.elrorio.inet.proxy.http.protocol.messages;

import com.elrorio.util.Checks;

public class ConnectRequest extends Message{

    public final String host;
    public final int port;
    public final String username;
    public final String password;
    /**
     * Filled once by the static block below and only read afterwards; toString indexes slots 0 to
     * 3, so the table must keep at least four entries.
     */
    private static final String[] strings;

    // Decodes the string table.
    static{
        String[] encoded = {"", "", "", ""};
        String[] table = new String[encoded.length];
        // Each character is XORed with one of five keys chosen by its position modulo 5, so
        // position 7 uses the key for case 2. Each result is interned.
        for(int index = 0; index < encoded.length; index++){
            char[] chars = encoded[index].toCharArray();
            for(int pos = 0; pos < chars.length; pos++){
                int key;
                switch(pos % 5){
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 55;
                        break;
                    default:
                        key = 48;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
            }
            table[index] = new String(chars).intern();
        }
        strings = table;
    }

    public ConnectRequest(String host, int port, String username, String password){
        // Only the host is checked. The port may be any int, and the username and password may be
        // null.
        Checks.notNull(host);
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public String toString(){
        // The counter is read before the string is built, so the increment below depends on its
        // value at entry.
        int counter = Message.counter;
        // The text includes the host, port and username but leaves out the password.
        String s = strings[2] + this.host + '\'' +
                strings[0] + this.port +
                strings[1] + username + '\'' +
                strings[3] + '}';
        // Advances the SSH message counter when this counter is set.
        if(counter != 0){
            com.elrorio.inet.ssh.protocol.messages.Message.counter++;
        }
        return s;
    }
}

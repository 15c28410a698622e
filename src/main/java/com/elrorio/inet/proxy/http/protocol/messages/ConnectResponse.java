/*
 * Holds a proxy connect response's status code and reason phrase as public final fields and
 * renders them as text from a string table that the static block fills when the class loads.
 * Rendering reads this package's shared Message counter and, when the SSH Message counter is
 * nonzero, writes that value plus one back, so toString has a side effect on shared state.
 */
package com.elrorio.inet.proxy.http.protocol.messages;

import com.elrorio.util.Checks;

public class ConnectResponse extends Message{

    public final int statusCode;
    public final String reasonPhrase;
    private static final String[] strings;

    // Decodes the string table.
    static{
        // The table has two slots, and toString uses both.
        String[] encoded = {"", ""};
        String[] table = new String[encoded.length];
        for(int index = 0; index < encoded.length; index++){
            char[] chars = encoded[index].toCharArray();
            for(int pos = 0; pos < chars.length; pos++){
                int key;
                switch(pos % 5){
                    case 0:
                        key = 27;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 65;
                        break;
                    default:
                        key = 7;
                        break;
                }
                // XOR with a key that cycles every five positions, as in the other message classes
                // but with different keys.
                chars[pos] = (char)(chars[pos] ^ key);
            }
            table[index] = new String(chars).intern();
        }
        strings = table;
    }

    public ConnectResponse(int statusCode, String reasonPhrase){
        // The status code is stored before the reason phrase is checked, and it is not
        // range-checked.
        this.statusCode = statusCode;
        Checks.notNull(reasonPhrase);
        this.reasonPhrase = reasonPhrase;
    }

    @Override
    public String toString(){
        // The counter is copied here, so the value written back is this copy plus one, even if
        // another thread changed the counter in between.
        int counter = Message.counter;
        String s = strings[1] + this.statusCode +
                strings[0] + this.reasonPhrase + '\'' +
                '}';
        // Advances this counter when the SSH message counter is set.
        if(com.elrorio.inet.ssh.protocol.messages.Message.counter != 0){
            counter++;
            Message.counter = counter;
        }
        return s;
    }
}

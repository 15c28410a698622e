/*
 * Bundles a name, an instruction, a language tag and a list of prompts into one message for
 * dispatch to a Handler. Each of the four arguments goes through Checks.notNull before it is
 * assigned. accept hands the message and the response channel to handler.handle. toString combines
 * four texts that the static initializer derives once with the field values.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

import java.util.List;

public class SshMsgUserAuthInfoRequest extends Message<SshMsgUserAuthInfoRequest.Handler> {

    public final String name;
    public final String instruction;
    public final String languageTag;
    /**
     * The prompt list is stored by reference, without a copy in this constructor, so the caller's
     * later changes show through.
     */
    public final List<UserAuthInfoRequestPrompt> prompts;
    private static final String[] TO_STRING_PARTS;

    static {
        // the texts are stored XOR-encoded with a five-value key
        String[] encoded = {"", "", "", ""};
        String[] parts = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key depends on the position modulo 5; index 3 uses 89, and index 9 reaches
                // the default branch and uses 124.
                switch (i % 5) {
                    case 0:
                        key = 103;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 89;
                        break;
                    default:
                        key = 124;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            parts[n] = new String(chars).intern();
        }
        TO_STRING_PARTS = parts;
    }

    public SshMsgUserAuthInfoRequest(String name, String instruction, String languageTag, List<UserAuthInfoRequestPrompt> prompts) {
        Checks.notNull(name);
        this.name = name;
        Checks.notNull(instruction);
        this.instruction = instruction;
        Checks.notNull(languageTag);
        this.languageTag = languageTag;
        Checks.notNull(prompts);
        this.prompts = prompts;
    }

    @Override
    public Class<Handler> handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel response) {
        handler.handle(this, response);
    }

    @Override
    public String toString() {
        // The array indexes are used in the order 3, 0, 2, 1, so an encoded entry's position
        // decides which field it labels; reordering the encoded array would mislabel the output.
        // The three strings are each closed with a quote. The prompt list is not quoted: it prints
        // inside the list's brackets, and each element uses its own toString.
        return TO_STRING_PARTS[3] + name + '\'' +
                TO_STRING_PARTS[0] + instruction + '\'' +
                TO_STRING_PARTS[2] + languageTag + '\'' +
                TO_STRING_PARTS[1] + prompts +
                '}';
    }

    public static interface Handler extends HandlerBase {

        public void handle(SshMsgUserAuthInfoRequest msg, Channel response);

    }

}

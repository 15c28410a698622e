/*
 * Answers every keyboard-interactive prompt round with the same fixed list of responses, ignoring
 * the name, instruction and prompts the server sends. The superclass handles the exchange, and
 * responsesFor is the hook overridden here.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.Checks;

import java.util.Arrays;
import java.util.List;

public class KeyboardInteractivePredefinedClientAuthentication extends AbstractKeyboardInteractiveClientAuthentication {

    private final List<String> responses;

    public static KeyboardInteractivePredefinedClientAuthentication defaultAuthentication(String username, List<String> responses) {
        return new KeyboardInteractivePredefinedClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), username, responses);
    }
    public KeyboardInteractivePredefinedClientAuthentication(MessageCodec$EntryProvider codecEntryProvider, String username, List<String> responses) {
        super(codecEntryProvider, username);
        Checks.notNull(responses);
        this.responses = responses;
    }
    /**
     * Arrays.asList wraps the array without copying, so the list is fixed-size and reflects later
     * changes to the array.
     */
    public KeyboardInteractivePredefinedClientAuthentication(MessageCodec$EntryProvider codecEntryProvider, String username, String... responses) {
        this(codecEntryProvider, username, Arrays.asList(responses));
    }
    /**
     * Returns the stored list however many prompts arrive, so its length need not match the prompt
     * count.
     */
    @Override
    protected List<String> responsesFor(String name, String instruction, List<UserAuthInfoRequestPrompt> prompts) {
        return responses;
    }
}

/*
 * Answers keyboard-interactive prompts by matching each prompt's text against an ordered list of
 * regex entries. The response of the first matching entry is sent. responsesFor walks the prompts
 * in order and asks findResponse for each, building a list with one response per prompt in the
 * same order. If no entry matches a prompt, findResponse throws, so one unmatched prompt fails the
 * whole round.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.Checks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyboardInteractiveRegexClientAuthentication extends AbstractKeyboardInteractiveClientAuthentication {

    private final List<KeyboardInteractiveRegexClientAuthentication$Entry> entries;
    public static KeyboardInteractiveRegexClientAuthentication defaultAuthentication(String username, List<KeyboardInteractiveRegexClientAuthentication$Entry> entries) {
        return new KeyboardInteractiveRegexClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), username, entries);
    }
    public static KeyboardInteractiveRegexClientAuthentication defaultAuthentication(String username, KeyboardInteractiveRegexClientAuthentication$Entry... entries) {
        return new KeyboardInteractiveRegexClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), username, entries);
    }
    public KeyboardInteractiveRegexClientAuthentication(MessageCodec$EntryProvider codecEntryProvider, String username, List<KeyboardInteractiveRegexClientAuthentication$Entry> entries) {
        super(codecEntryProvider, username);
        Checks.notNull(entries);
        this.entries = entries;
    }
    public KeyboardInteractiveRegexClientAuthentication(MessageCodec$EntryProvider codecEntryProvider, String username, KeyboardInteractiveRegexClientAuthentication$Entry... entries) {
        this(codecEntryProvider, username, Arrays.asList(entries));
    }
    @Override
    protected List<String> responsesFor(String name, String instruction, List<UserAuthInfoRequestPrompt> prompts) throws Exception {
        boolean flag = AbstractClientAuthentication.flowFlag;
        // The list is presized to the prompt count so its positions line up with the prompts.
        List<String> responses = new ArrayList<String>(prompts.size());
        for (UserAuthInfoRequestPrompt prompt : prompts) {
            String response = findResponse(prompt.prompt);
            if (flag) {
                return responses;
            }
            responses.add(response);
            if (flag) break;
        }
        return responses;
    }
    /**
     * Scans entries in list order, and the first match wins. String.matches needs the regex to
     * cover the whole prompt, so "Password" matches only the exact text "Password", not "Password:
     * ". Example: with entries ".*ord.*"→"x" then ".*"→"y", the prompt "Password: " gets "x".
     */
    private String findResponse(String prompt) throws Exception {
        boolean flag = AbstractClientAuthentication.flowFlag;
        for (KeyboardInteractiveRegexClientAuthentication$Entry entry : entries) {
            String response = prompt;
            if (!flag) {
                if (!response.matches(entry.regex)) {
                    if (flag) break;
                    continue;
                }
                response = entry.response;
            }
            return response;
        }
        // Reached when no entry matches or the list is empty; the message is a fixed prefix
        // followed by the prompt text.
        throw new Exception(strings + prompt);
    }

    private static final String strings = decode("");

    // Decodes an obfuscated string literal with a repeating XOR key.
    private static String decode(String value) {
        // Each character is XORed with a key chosen by index % 5, repeating every five positions,
        // and the result is interned.
        char[] chars = value.toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            char c = chars[index];
            switch (index % 5) {
                case 0:
                    c ^= '0';
                    break;
                case 1:
                    c ^= 'i';
                    break;
                case 2:
                    c ^= 'y';
                    break;
                case 3:
                    c ^= 'Q';
                    break;
                default:
                    c ^= 'i';
            }
            chars[index] = c;
        }
        return new String(chars).intern();
    }
}

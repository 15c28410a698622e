/*
 * An exception carrying a reason text. Its superclass message is the reason prefixed by a fixed
 * decoded string, while getReason() returns the reason alone.
 */
package com.elrorio.error;

import com.elrorio.inet.ssh.protocol.messages.Message;

public class ApplicationException extends Exception {

    private final String message;
    public static int counter;
    private static final String strings; static{
        char[] chars = "".toCharArray(); int length = chars.length; int charIndex = 0;
        while (length > charIndex) {
            int key = 0; switch (charIndex % 5) {
                case 0: key = 55; break;case 1: key = 46; break;case 2: key = 79; break;case 3: key = 100; break;default: key = 100;}
            chars[charIndex] = ((char) (chars[charIndex] ^ key));charIndex++;}
        strings = new String(chars).intern();}

    public ApplicationException(final String message) {
        super(strings + message);
        int count = counter;
        this.message = message;
        // counter goes up by one per construction only while Message.counter is nonzero.
        if (Message.counter != 0) {
            count++;
            counter = count;}}

    public String getReason() {
        return message;}}

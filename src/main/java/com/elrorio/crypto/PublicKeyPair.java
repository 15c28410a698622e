/*
 * Holds a modulus and an exponent as BigIntegers and converts them to and from a text form of two
 * decimal numbers joined by ':', as in "3233:17". encode() writes that form, and the String
 * constructor and parse() read it back, turning any failure into a CryptoException.
 */
package com.elrorio.crypto;

import com.elrorio.util.Checks;

import java.math.BigInteger;

public class PublicKeyPair implements KeyData {

    private final BigInteger modulus;
    private final BigInteger exponent;
    /**
     * Only the first ':' splits the text, so a later colon stays in the exponent part and makes
     * BigInteger parsing fail.
     */
    private static final char SEPARATOR = ':';
    /**
     * Three slots are filled in order by XOR with a five-key cycle; slot 2 is the parse-failure
     * message, and slots 0 and 1 label toString() output.
     */
    private static final String[] strings; static{String[] decoded = new String[3];
        int stringIndex = -1;
        char[] chars;
        int length;
        int charIndex;
        String tmp = "";
        int key = 0;
        decode:
        while (true) {
            chars = tmp.toCharArray();
            length = chars.length;
            charIndex = 0;
            while (length > charIndex) {
                switch (charIndex % 5) {
                    case 0: key = 98; break;
                    case 1: key = 80; break;
                    case 2: key = 94; break;
                    case 3: key = 55; break;
                    default: key = 112;
                }
                chars[charIndex] = ((char) (chars[charIndex] ^ key));
                charIndex++;
            }
            tmp = new String(chars).intern();
            switch (stringIndex) {

                case 0: decoded[1] = tmp; stringIndex = 1; tmp = ""; break;
                case 1: decoded[2] = tmp;
                    break decode;
                default: decoded[0] = tmp; stringIndex = 0; tmp = ""; break;}}
        strings = decoded;}

    /**
     * Both values must be non-null, which is checked through Checks.notNull.
     */
    public PublicKeyPair(final BigInteger modulus, final BigInteger exponent) {
        Checks.notNull(modulus);
        this.modulus = modulus;

        Checks.notNull(exponent);
        this.exponent = exponent;}

    /**
     * Text without ':' makes indexOf return -1 and substring(0, -1) throw; that case, null data
     * and non-decimal text all come out as a CryptoException wrapping the original exception.
     */
    public PublicKeyPair(final String data) throws CryptoException {
        try {
            final int separatorIndex = data.indexOf(SEPARATOR);
            modulus = new BigInteger(data.substring(0, separatorIndex));
            exponent = new BigInteger(data.substring(separatorIndex + 1));} catch (final Exception e) {
            throw new CryptoException(strings[2], e);}}

    /**
     * Parses like the String constructor but builds the result through the checking constructor.
     */
    public static PublicKeyPair parse(final String data) throws CryptoException {
        try {int separatorIndex = data.indexOf(SEPARATOR);
            final BigInteger modulus = new BigInteger(data.substring(0, separatorIndex));
            final BigInteger exponent = new BigInteger(data.substring(separatorIndex + 1));
            return new PublicKeyPair(modulus, exponent);} catch (final Exception e) {
            throw new CryptoException(strings[2], e);}}

    @Override
    public String encode() {
        String text = modulus.toString();
        text += SEPARATOR;
        text += exponent.toString();
        return text;}

    @Override
    public BigInteger getModulus() {
        return modulus;}

    @Override
    public BigInteger getExponent() {
        return exponent;}

    @Override
    public String toString() {
        String text = strings[1] + modulus;
        text += strings[0] + exponent;
        text += '}';
        return text;}}

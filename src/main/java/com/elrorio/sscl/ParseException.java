package com.elrorio.sscl;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception {

    private static final String[] strings;

    static {
        String[] encoded = {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates an exception carrying the last consumed token, the
     * expected token sequences and the token names, so that
     * "getMessage" builds a detailed parse error message.
     * The super class is called with the empty string.
     */
    public ParseException(Token currentTokenVal,
                          int[][] expectedTokenSequencesVal,
                          String[] tokenImageVal)
    {
        super("");
        withDetails = true;
        context = currentTokenVal;
        expectedTokens = expectedTokenSequencesVal;
        tokenNames = tokenImageVal;
    }

    /**
     * The following constructors make the exception behave in the
     * normal way - i.e., as documented in the class "Throwable".
     */
    public ParseException() {
        withDetails = false;
    }

    public ParseException(String message) {
        super(message);
        withDetails = false;
    }


    /** This variable determines which constructor was used to create
     *  this object and thereby affects the semantics of the
     *  "getMessage" method (see below).
     */
    protected boolean withDetails;


    /**
     * This is the last token that has been consumed successfully.
     * The token following it is reported as the error token.
     */
    public Token context;

    /**
     * Each entry in this array is an array of integers.  Each array
     * of integers represents a sequence of tokens (by their ordinal
     * values) that is expected at this point of the parse.
     */
    public int[][] expectedTokens = null;

    /**
     * Names of the tokens, indexed by their ordinal values.
     */
    public String[] tokenNames = null;


    /**
     * Line separator used when building the message.
     */
    protected String lineSeparator = System.getProperty(strings[17], "\n");


    /**
     * This method has the standard behavior when this object has been
     * created using the standard constructors.  Otherwise, it uses
     * "context" and "expectedTokens" to generate a parse error
     * message and returns it.
     */
    @Override
    public String getMessage() {
        if (!withDetails) {
            return super.getMessage();
        }

        int length = 0;
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < expectedTokens.length; i++) {
            if (length < expectedTokens[i].length) {
                length = expectedTokens[i].length;
            }
            for (int j = 0; j < expectedTokens[i].length; j++) {
                expected.append(tokenNames[expectedTokens[i][j]]).append(" ");
            }
            if (expectedTokens[i][expectedTokens[i].length - 1] != 0) {
                expected.append(strings[16]);
            }
            expected.append(lineSeparator).append(strings[14]);
        }
        StringBuilder unexpected = new StringBuilder().append(strings[13]);
        Token tok = context.next;
        for (int i = 0; i < length; i++) {
            if (i != 0) unexpected.append(" ");
            if (tok.kind == 0) {
                unexpected.append(tokenNames[0]);
                break;
            }
            unexpected.append(escape(tok.image));
            tok = tok.next;
        }
        unexpected.append(strings[11] + context.next.beginLine + strings[10] + context.next.beginColumn);
        String details = unexpected.toString() + "";
        details += lineSeparator;
        if (expectedTokens.length == 1) {
            details += strings[15] + lineSeparator + strings[14];
        } else {
            details += strings[12] + lineSeparator + strings[14];
        }
        details += expected.toString();

        return details;
    }

    /**
     * Escapes control, quote, backslash and non-printable characters
     * of the given string for display.
     */
    protected String escape(String str) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            switch (ch) {
                case 0:
                    continue;
                case 8:
                    buff.append(strings[3]);
                    continue;
                case 9:
                    buff.append(strings[5]);
                    continue;
                case 10:
                    buff.append(strings[1]);
                    continue;
                case 12:
                    buff.append(strings[7]);
                    continue;
                case 13:
                    buff.append(strings[8]);
                    continue;
                case 34:
                    buff.append(strings[4]);
                    continue;
                case 39:
                    buff.append(strings[9]);
                    continue;
                case 92:
                    buff.append(strings[6]);
                    continue;
                default:
                    if ((ch < 0x20) || (ch > 0x7e)) {
                        String sChar = strings[0] + Integer.toString(ch, 16);
                        buff.append(strings[2] + sChar.substring(sChar.length() - 4, sChar.length()));
                    } else {
                        buff.append(ch);
                    }
            }
        }
        return buff.toString();
    }
}

/*
 * Parses a command script from a token stream, creating a node for the whole script, for each
 * command list and for each command, and opening and closing each node on nodeScope. parse drives
 * parseCommandList, which picks each command with the scan methods. A scan sets a shared cursor
 * (scanToken, scanPrevToken, scanLimit) and runs match methods that walk tokens through checkToken
 * without moving currentToken, then logs where it started through pushScanEntry. The parse methods
 * then consume tokens with consumeToken and copy token images into their node. When consumeToken
 * meets the wrong kind, buildParseError replays the logged scans with collectingChoices on, so
 * checkToken and recordSequence gather the token sequences that would have fitted there.
 */
package com.elrorio.sscl;

import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps two positions over one linked list of tokens: currentToken for what has been consumed, and
 * a scan cursor for lookahead. Tokens fetched during a scan are linked through next, so later
 * consumes reuse them instead of reading the token manager again.
 */
public class TokenParser implements TreeConstants, ParserConstants {

    /**
     * Every parse method marks its node here before reading a token, and finishes it or unwinds it
     * on the way out.
     */
    protected ParseStack nodeScope;

    public TokenManager tokenSource;
    CharStream charStream;
    /**
     * Last consumed token. Its next link leads to tokens already read ahead, if any.
     */
    public Token currentToken;
    public Token peekToken;
    /**
     * Cached kind of the token after currentToken, or -1 when no kind is cached. Every advance of
     * currentToken resets it to -1.
     */
    private int lookaheadKind;
    /**
     * Scan position inside the token chain. It can fall behind scanPrevToken when a match method
     * rewinds it to retry another alternative.
     */
    private Token scanToken;
    /**
     * Furthest token reached by the current scan. Only moves past this token spend the scan
     * budget.
     */
    private Token scanPrevToken;
    /**
     * Tokens left in the current scan budget. checkToken decrements it on each new token and
     * throws lookaheadSuccess when a match leaves it at zero.
     */
    private int scanLimit;
    /**
     * When true, tokenAhead counts from scanToken instead of currentToken.
     */
    public boolean scanning;
    private boolean debugFlag;

    /**
     * Count of tokens consumed so far. pushScanEntry and fillExpectedTokens compare record
     * generations against it.
     */
    private int tokenIndex;
    private final int[] expectedTokens;
    private static int[] tokenMaskLow;
    private static int[] tokenMaskHigh;
    /**
     * One chain of LookaheadCall records per scan method, indexed 0 to 15 in the order used by
     * pushScanEntry and the switch in fillExpectedTokens.
     */
    private final LookaheadCall[] lookaheadPool;
    /**
     * True only while fillExpectedTokens replays scans. It makes checkToken report each checked
     * kind to recordSequence.
     */
    private boolean collectingChoices;
    /**
     * Counts successful consumes since the last sweep of stale lookahead records.
     */
    private int tokenCounter;
    /**
     * A single instance is thrown on every successful scan, so nothing new is built per lookahead.
     */
    private final LookaheadSuccess lookaheadSuccess;
    /**
     * Distinct expected-token sequences gathered for the current error. Each entry is an int array
     * of token kinds.
     */
    private Vector expectedSequences;
    private int[] currentSequence;
    /**
     * Kind that consumeToken last failed to find, or -1 once buildParseError has used it.
     */
    private int failedKind;
    /**
     * Kinds of the sequence being built by recordSequence. Its 100 slots match the depth limit
     * checked there.
     */
    private int[] sequenceBuffer;
    /**
     * Number of filled slots in sequenceBuffer.
     */
    private int sequenceLength;

    static {
        // Both mask tables are filled once per class load, before any parser exists.
        initTokenMasksLow();
        initTokenMasksHigh();
    }

    /**
     * Marks the root node before any token is read, parses command lists while scanCommandList
     * sees another list within three tokens, and then requires a token of kind 0.
     */
    public final Block parse() throws ParseException {
        Block command = new ScriptRoot(this, SCRIPT_ROOT);
        // marked stays true while the root node is still open. The handler and the finally use it
        // to decide between unwind, pop and finish.
        boolean marked = true;

        nodeScope.mark(command);
        try {
            do {
                parseCommandList();
            } while (scanCommandList(3));

            // Any kind other than 0 here makes consumeToken throw the ParseException built by
            // buildParseError, so input that has more tokens after the last fitting list fails at
            // this point.
            consumeToken(0);
            // finish runs before marked is cleared, so the finally block does not finish the node
            // a second time.
            nodeScope.finish(command, true);
            marked = false;

            return command;
        } catch (Throwable t) {
            // On a failure while the node is still open, unwind discards it and clearing marked
            // keeps the finally from finishing it. Otherwise pop runs instead.
            if (marked) {
                nodeScope.unwind(command);
                marked = false;
            } else {
                nodeScope.pop();
            }
            // Rethrows with its own type, so callers see RuntimeException or ParseException
            // unchanged. Any other throwable is cast to Error.
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof ParseException) {
                throw (ParseException) t;
            }
            throw (Error) t;
        } finally {
            if (marked) {
                nodeScope.finish(command, true);
            }
        }
    }

    /**
     * Marks a list node, then parses one command per pass, choosing it by the first scan that
     * fits, and repeats while scanCommand(3) sees another command ahead.
     */
    public final void parseCommandList() throws ParseException {
        Block command = new CommandList(this, COMMAND_LIST);
        boolean marked = true;

        nodeScope.mark(command);
        try {
            do {
                // Alternatives are tried in this order and the first fit wins. scanSetString, scanSetInt
                // and scanSetBoolean all start with tokens 20 and 31 and differ only in the third
                // token (27, 28 or 29), so a lookahead of 3 is needed. With 2, the scan would stop
                // after 20 and 31, and scanSetString would take every such input.
                if (scanConnect(3)) {
                    parseConnect();
                } else if (scanDisconnect(3)) {
                    parseDisconnect();
                } else if (scanSend(3)) {
                    parseSend();
                } else if (scanSendRaw(3)) {
                    parseSendRaw();
                } else if (scanSendNoWait(3)) {
                    parseSendNoWait();
                } else if (scanSendWait(3)) {
                    parseSendWait();
                } else if (scanPrint(3)) {
                    parsePrint();
                } else if (scanExec(3)) {
                    parseExec();
                } else if (scanReadPassword(3)) {
                    parseReadPassword();
                } else if (scanReadPrompt(3)) {
                    parseReadPrompt();
                } else if (scanSetString(3)) {
                    parseSetString();
                } else if (scanSetInt(3)) {
                    parseSetInt();
                } else if (scanSetBoolean(3)) {
                    parseSetBoolean();
                } else if (scanWait(3)) {
                    parseWait();
                } else {
                    // consumeToken fails for any token whose kind is not -1 and records -1 as the
                    // failed kind, so buildParseError flags no single kind. The expected list then
                    // comes only from the replayed scans that reached past this token.
                    consumeToken(-1);
                    throw new ParseException();
                }
            } while (scanCommand(3));
        } catch (Throwable t) {
            // Same cleanup as in parse: an exception from any command method unwinds this
            // still-open list node before it is rethrown.
            if (marked) {
                nodeScope.unwind(command);
                marked = false;
            } else {
                nodeScope.pop();
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof ParseException) {
                throw (ParseException) t;
            }
            throw (Error) t;
        } finally {
            if (marked) {
                nodeScope.finish(command, true);
            }
        }
    }

    // Token 13 followed by a value token
    public final void parseSend() throws ParseException {
        // Marks the node, consumes kind 13 and then kind 27, closes the node, and only then copies
        // the kind-27 image into it as the argument.
        SendCommand entry = new SendCommand(this, SEND_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(13);
            Token stringToken = consumeToken(27);
            // Clearing marked after closing keeps the finally from closing the node a second time.
            // If consumeToken throws, the finally closes the node and the exception reaches
            // parseCommandList, which unwinds its own node.
            nodeScope.finish(entry, true);
            marked = false;
            entry.setArgument(stringToken.image);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 14 followed by a value token
    public final void parseSendRaw() throws ParseException {
        // Same steps as parseSend, with kind 14 as the leading token. The argument is set after
        // the node is closed.
        SendRawCommand entry = new SendRawCommand(this, SEND_RAW_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(14);
            Token stringToken = consumeToken(27);
            nodeScope.finish(entry, true);
            marked = false;
            entry.setArgument(stringToken.image);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 15 followed by a value token
    public final void parseSendNoWait() throws ParseException {
        // Same steps as parseSend, with kind 15 leading.
        SendNoWaitCommand entry = new SendNoWaitCommand(this, SEND_NO_WAIT_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(15);
            Token stringToken = consumeToken(27);
            nodeScope.finish(entry, true);
            marked = false;
            entry.setArgument(stringToken.image);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 16 followed by two value tokens
    public final void parseSendWait() throws ParseException {
        // Reads two kind-27 tokens. The first image is stored before the node is closed and the
        // second after it.
        SendWaitCommand entry = new SendWaitCommand(this, SEND_WAIT_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(16);
            Token stringToken = consumeToken(27);
            // Both tokens are consumed before any argument is set, so a missing second token
            // leaves the node with no arguments at all.
            Token stringToken0 = consumeToken(27);
            entry.setArgument(stringToken.image);
            nodeScope.finish(entry, true);
            marked = false;
            entry.setSecondArgument(stringToken0.image);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 17 followed by an integer token
    public final void parseWait() throws ParseException {
        // Consumes kind 17 and one kind-28 token, whose image is converted to an int after the
        // node is closed.
        WaitCommand entry = new WaitCommand(this, WAIT_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(17);
            Token integerToken = consumeToken(28);
            nodeScope.finish(entry, true);
            marked = false;
            // Integer.parseInt turns an image such as "42" into 42. An image outside the int
            // range, such as "99999999999", throws NumberFormatException after the node is already
            // finished, and parseCommandList receives it as a RuntimeException and unwinds its
            // list.
            entry.setIntArgument(Integer.parseInt(integerToken.image));
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 18, a name token and a value token
    public final void parseReadPrompt() throws ParseException {
        // Consumes kinds 18, 31 and 27. The kind-31 image becomes the argument before the node
        // closes, and the kind-27 image becomes the second argument after it.
        ReadPromptCommand entry = new ReadPromptCommand(this, READ_PROMPT_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(18);
            Token macroToken = consumeToken(31);
            Token stringToken = consumeToken(27);
            entry.setArgument(macroToken.image);
            nodeScope.finish(entry, true);
            marked = false;
            entry.setSecondArgument(stringToken.image);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 19, a name token and a value token
    public final void parseReadPassword() throws ParseException {
        // Same order and argument handling as parseReadPrompt, with kind 19 leading.
        ReadPasswordCommand entry = new ReadPasswordCommand(this, READ_PASSWORD_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(19);
            Token macroToken = consumeToken(31);
            Token stringToken = consumeToken(27);
            entry.setArgument(macroToken.image);
            nodeScope.finish(entry, true);
            marked = false;
            entry.setSecondArgument(stringToken.image);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 20, a name token and a value token
    public final void parseSetString() throws ParseException {
        // First of three commands that share the leading pair 20, 31. The kind of the third token
        // decides which one parseCommandList calls.
        SetStringCommand entry = new SetStringCommand(this, SET_STRING_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(20);
            Token macroToken = consumeToken(31);
            Token stringToken = consumeToken(27);
            entry.setArgument(macroToken.image);
            nodeScope.finish(entry, true);
            marked = false;
            entry.setSecondArgument(stringToken.image);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 20, a name token and an integer token
    public final void parseSetInt() throws ParseException {
        // Same as parseSetString except that the third token must be kind 28 and is stored as an
        // int.
        SetIntCommand entry = new SetIntCommand(this, SET_INT_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(20);
            Token macroToken = consumeToken(31);
            Token integerToken = consumeToken(28);
            entry.setArgument(macroToken.image);
            nodeScope.finish(entry, true);
            marked = false;
            // As in parseWait, an image outside the int range throws NumberFormatException after
            // the node is closed.
            entry.setIntArgument(Integer.parseInt(integerToken.image));
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 20, a name token and a boolean token
    public final void parseSetBoolean() throws ParseException {
        // Same shared 20, 31 prefix. The third token must be kind 29.
        SetBooleanCommand entry = new SetBooleanCommand(this, SET_BOOLEAN_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(20);
            Token macroToken = consumeToken(31);
            Token decimalToken = consumeToken(29);
            entry.setArgument(macroToken.image);
            nodeScope.finish(entry, true);
            marked = false;
            // Boolean.valueOf gives true only for the image "true" in any letter case. Every other
            // image gives false without an exception.
            entry.setBooleanArgument(Boolean.valueOf(decimalToken.image).booleanValue());
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 20, a name token, then tokens 21, 31 and 22
    public final void parseSetValue() throws ParseException {
        // Consumes 20, 31, 21, 31 and 22 in that order. The two kind-31 images become the two
        // arguments, and kinds 21 and 22 are only checked.
        SetValueCommand entry = new SetValueCommand(this, SET_VALUE_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(20);
            Token macroToken = consumeToken(31);
            consumeToken(21);
            Token macroToken0 = consumeToken(31);
            consumeToken(22);
            entry.setArgument(macroToken.image);
            nodeScope.finish(entry, true);
            marked = false;
            entry.setSecondArgument(macroToken0.image);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 23 followed by a value token
    public final void parseExec() throws ParseException {
        // Consumes kind 23 and a kind-27 token whose image becomes the argument after the node is
        // closed.
        ExecCommand entry = new ExecCommand(this, EXEC_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(23);
            Token stringToken = consumeToken(27);
            nodeScope.finish(entry, true);
            marked = false;
            entry.setArgument(stringToken.image);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 24 followed by a value token
    public final void parsePrint() throws ParseException {
        // Consumes kind 24 and a kind-27 token whose image becomes the argument after the node is
        // closed.
        PrintCommand entry = new PrintCommand(this, PRINT_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(24);
            Token stringToken = consumeToken(27);
            nodeScope.finish(entry, true);
            marked = false;
            entry.setArgument(stringToken.image);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 25 alone
    public final void parseConnect() throws ParseException {
        // marked is never cleared here, so the finally closes the node whether consumeToken
        // returns or throws.
        ConnectCommand entry = new ConnectCommand(this, CONNECT_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(25);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // Token 26 alone
    public final void parseDisconnect() throws ParseException {
        // Same single-token shape as parseConnect, with kind 26.
        DisconnectCommand entry = new DisconnectCommand(this, DISCONNECT_COMMAND);
        boolean marked = true;

        nodeScope.mark(entry);
        try {
            consumeToken(26);
        } finally {
            if (marked) {
                nodeScope.finish(entry, true);
            }
        }
    }

    // The scan methods look ahead up to the given number of tokens and return
    // true when the alternative can be taken; the scan position is recorded for
    // building error messages later.
    private final boolean scanCommandList(int limit) {
        // Both scan pointers start at currentToken, so the first checkToken counts as a new token
        // and spends one unit of the budget.
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            // The result is true when a whole list fits and the loop then stops on a non-command
            // before the budget is spent, or through the catch when the budget runs out on a
            // fitting token.
            return !matchCommandList();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            // Recorded in finally, so a scan that fit, failed or stopped early through lookaheadSuccess
            // is remembered for error reporting. The index selects the matching case in
            // fillExpectedTokens.
            pushScanEntry(0, limit);
        }
    }

    /**
     * Slot 1. matchConnectTokens checks one token, so with a budget of 3 a fit comes from the
     * return value, never from lookaheadSuccess.
     */
    private final boolean scanConnect(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchConnect();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(1, limit);
        }
    }

    /**
     * Slot 2. A fit needs only kind 26 as the next token.
     */
    private final boolean scanDisconnect(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchDisconnect();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(2, limit);
        }
    }

    /**
     * Slot 3. Kinds 13 and 27 fit after two new tokens, leaving scanLimit at 1, so the fit is
     * reported by the return value.
     */
    private final boolean scanSend(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchSend();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(3, limit);
        }
    }

    /**
     * Slot 4, the same two-token shape with kind 14 leading.
     */
    private final boolean scanSendRaw(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchSendRaw();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(4, limit);
        }
    }

    /**
     * Slot 5, the same two-token shape with kind 15 leading.
     */
    private final boolean scanSendNoWait(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchSendNoWait();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(5, limit);
        }
    }

    /**
     * Slot 6. With limit 3, the second kind-27 token takes the budget to 0, so a fit arrives
     * through lookaheadSuccess.
     */
    private final boolean scanSendWait(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchSendWait();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(6, limit);
        }
    }

    /**
     * Slot 7, two tokens: 24 then 27.
     */
    private final boolean scanPrint(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchPrint();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(7, limit);
        }
    }

    /**
     * Slot 8, two tokens: 23 then 27.
     */
    private final boolean scanExec(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchExec();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(8, limit);
        }
    }

    /**
     * Slot 9. Three tokens at limit 3, so a fit is reported through the catch.
     */
    private final boolean scanReadPassword(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchReadPassword();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(9, limit);
        }
    }

    /**
     * Slot 10. Three tokens, like scanReadPassword.
     */
    private final boolean scanReadPrompt(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchReadPrompt();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(10, limit);
        }
    }

    /**
     * Slot 11. At limit 3 it reaches the third token of the 20, 31 prefix, which separates it from
     * slots 12 and 13.
     */
    private final boolean scanSetString(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchSetString();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(11, limit);
        }
    }

    /**
     * Slot 12. Checks the same prefix and needs kind 28 as the third token.
     */
    private final boolean scanSetInt(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchSetInt();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(12, limit);
        }
    }

    /**
     * Slot 13. Checks the same prefix and needs kind 29 as the third token.
     */
    private final boolean scanSetBoolean(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchSetBoolean();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(13, limit);
        }
    }

    /**
     * Slot 14, two tokens: 17 then 28.
     */
    private final boolean scanWait(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchWait();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(14, limit);
        }
    }

    /**
     * Slot 15. The lookahead used by parseCommandList to decide whether to parse another command.
     */
    private final boolean scanCommand(int limit) {
        scanLimit = limit;
        scanToken = currentToken;
        scanPrevToken = scanToken;
        try {
            return !matchCommand();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            pushScanEntry(15, limit);
        }
    }

    // The match methods return true when the scanned tokens do not fit.
    private final boolean matchSetInt() {
        // Only delegates. Each matchX method in this class forwards to its matchXTokens
        // counterpart and passes its result through unchanged.
        if (matchSetIntTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchSetIntTokens() {
        // checkToken advances scanToken before comparing, so the three calls test three
        // consecutive tokens for kinds 20, 31 and 28. The first mismatch ends the check.
        if (checkToken(20)) {
            return true;
        }
        if (checkToken(31)) {
            return true;
        }
        if (checkToken(28)) {
            return true;
        }
        return false;
    }

    private final boolean matchSetString() {
        if (matchSetStringTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchReadPrompt() {
        if (matchReadPromptTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchReadPassword() {
        if (matchReadPasswordTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchPrintTokens() {
        // Tests two consecutive tokens: kind 24, then kind 27.
        if (checkToken(24)) {
            return true;
        }
        if (checkToken(27)) {
            return true;
        }
        return false;
    }

    private final boolean matchExec() {
        if (matchExecTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchPrint() {
        if (matchPrintTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchSendWait() {
        if (matchSendWaitTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchSendNoWait() {
        if (matchSendNoWaitTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchSendRaw() {
        if (matchSendRawTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchSendWaitTokens() {
        // The two kind-27 checks look at two different tokens, because each checkToken call
        // advances scanToken first.
        if (checkToken(16)) {
            return true;
        }
        if (checkToken(27)) {
            return true;
        }
        if (checkToken(27)) {
            return true;
        }
        return false;
    }

    private final boolean matchSend() {
        if (matchSendTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchDisconnect() {
        if (matchDisconnectTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchConnect() {
        if (matchConnectTokens()) {
            return true;
        }
        return false;
    }

    // Tries every command alternative from the same start; fails only if none fits.
    private final boolean matchCommand() {
        // Every alternative restarts from the same token, because a failed attempt leaves
        // scanToken wherever it stopped. Returns true only when all fourteen alternatives fail, in
        // the same order parseCommandList tries them.
        Token saved = scanToken;

        // Each nested call runs only after the one before it failed. A fitting alternative returns
        // false through every level, and the final true is reached only when matchWait also fails.
        if (matchConnect()) {
            scanToken = saved;
            if (matchDisconnect()) {
                scanToken = saved;
                if (matchSend()) {
                    scanToken = saved;
                    if (matchSendRaw()) {
                        scanToken = saved;
                        if (matchSendNoWait()) {
                            scanToken = saved;
                            if (matchSendWait()) {
                                scanToken = saved;
                                if (matchPrint()) {
                                    scanToken = saved;
                                    if (matchExec()) {
                                        scanToken = saved;
                                        if (matchReadPassword()) {
                                            scanToken = saved;
                                            if (matchReadPrompt()) {
                                                scanToken = saved;
                                                if (matchSetString()) {
                                                    scanToken = saved;
                                                    // Example with tokens 20, 31, 28 and limit 3:
                                                    // matchSetString spends the budget on tokens 2 and 3
                                                    // and fails on 28. After the rewind, matchSetInt
                                                    // re-checks tokens 1 and 2 for free and matches 28
                                                    // at the frontier with scanLimit 0, so
                                                    // lookaheadSuccess is thrown.
                                                    if (matchSetInt()) {
                                                        scanToken = saved;
                                                        if (matchSetBoolean()) {
                                                            scanToken = saved;
                                                            if (matchWait()) {
                                                                return true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private final boolean matchSetStringTokens() {
        if (checkToken(20)) {
            return true;
        }
        if (checkToken(31)) {
            return true;
        }
        if (checkToken(27)) {
            return true;
        }
        return false;
    }

    // One or more commands: the first must fit, further ones are consumed while they fit.
    private final boolean matchLoop() {
        Token saved;
        // The first command must fit, or the whole list is a mismatch.
        if (matchCommand()) {
            return true;
        }
        // Further commands are matched while they fit, and the failing attempt's advance is
        // undone. The loop ends when an attempt fails or when lookaheadSuccess is thrown after the budget
        // is spent.
        while (true) {
            saved = scanToken;
            if (matchCommand()) {
                scanToken = saved;
                break;
            }
        }
        // Reaching this line means at least one command fitted, so the list counts as a fit.
        return false;
    }

    private final boolean matchExecTokens() {
        // Tests two consecutive tokens: kind 23, then kind 27.
        if (checkToken(23)) {
            return true;
        }
        if (checkToken(27)) {
            return true;
        }
        return false;
    }

    private final boolean matchSendNoWaitTokens() {
        // Tests two consecutive tokens: kind 15, then kind 27.
        if (checkToken(15)) {
            return true;
        }
        if (checkToken(27)) {
            return true;
        }
        return false;
    }

    private final boolean matchCommandList() {
        // A list is one or more commands, so the whole check is done by matchLoop.
        if (matchLoop()) {
            return true;
        }
        return false;
    }

    private final boolean matchReadPasswordTokens() {
        // Tests kinds 19, 31 and 27 on three consecutive tokens.
        if (checkToken(19)) {
            return true;
        }
        if (checkToken(31)) {
            return true;
        }
        if (checkToken(27)) {
            return true;
        }
        return false;
    }

    private final boolean matchSendRawTokens() {
        // Tests two consecutive tokens: kind 14, then kind 27.
        if (checkToken(14)) {
            return true;
        }
        if (checkToken(27)) {
            return true;
        }
        return false;
    }

    private final boolean matchDisconnectTokens() {
        // A single-token check for kind 26.
        if (checkToken(26)) {
            return true;
        }
        return false;
    }

    private final boolean matchReadPromptTokens() {
        // Tests kinds 18, 31 and 27 on three consecutive tokens.
        if (checkToken(18)) {
            return true;
        }
        if (checkToken(31)) {
            return true;
        }
        if (checkToken(27)) {
            return true;
        }
        return false;
    }

    private final boolean matchSetBooleanTokens() {
        // Tests kinds 20, 31 and 29 on three consecutive tokens.
        if (checkToken(20)) {
            return true;
        }
        if (checkToken(31)) {
            return true;
        }
        if (checkToken(29)) {
            return true;
        }
        return false;
    }

    private final boolean matchSendTokens() {
        // Tests two consecutive tokens: kind 13, then kind 27.
        if (checkToken(13)) {
            return true;
        }
        if (checkToken(27)) {
            return true;
        }
        return false;
    }

    private final boolean matchConnectTokens() {
        // A single-token check for kind 25.
        if (checkToken(25)) {
            return true;
        }
        return false;
    }

    private final boolean matchWait() {
        if (matchWaitTokens()) {
            return true;
        }
        return false;
    }

    private final boolean matchWaitTokens() {
        // Tests two consecutive tokens: kind 17, then kind 28.
        if (checkToken(17)) {
            return true;
        }
        if (checkToken(28)) {
            return true;
        }
        return false;
    }

    private final boolean matchSetBoolean() {
        if (matchSetBooleanTokens()) {
            return true;
        }
        return false;
    }

    private static void initTokenMasksLow() {
        tokenMaskLow = new int[]{};
    }

    private static void initTokenMasksHigh() {
        tokenMaskHigh = new int[]{};
    }

    /**
     * Builds a character stream and token manager over the input. currentToken starts as a blank
     * Token whose next link will receive the first real token, and each of the 16 pool slots gets
     * a head record so pushScanEntry and fillExpectedTokens always find one.
     */
    public TokenParser(InputStream input) {
        int ix;
        nodeScope = new ParseStack();
        scanning = false;
        expectedTokens = new int[0];
        lookaheadPool = new LookaheadCall[16];
        collectingChoices = false;
        tokenCounter = 0;
        lookaheadSuccess = new LookaheadSuccess(null);
        expectedSequences = new Vector();
        failedKind = -1;
        sequenceBuffer = new int[100];
        charStream = new CharStream(input, 1, 1);
        tokenSource = new TokenManager(charStream);
        currentToken = new Token();
        lookaheadKind = -1;
        tokenIndex = 0;
        for (ix = 0; ix < 0; ix++) {
            expectedTokens[ix] = -1;
        }
        // The do-while in fillExpectedTokens reads the first record of a slot before testing for
        // null, so every slot must hold a record.
        for (ix = 0; ix < lookaheadPool.length; ix++) {
            lookaheadPool[ix] = new LookaheadCall();
        }
    }

    /**
     * Points the existing stream and token manager at new input and resets the parse position. The
     * pool gets fresh records, so scans logged against the earlier input are not replayed for
     * errors in the new input.
     */
    public void reset(InputStream input) {
        int ix;
        charStream.reset(input, 1, 1);
        tokenSource.reset(charStream);
        currentToken = new Token();
        lookaheadKind = -1;
        nodeScope.clear();
        tokenIndex = 0;
        for (ix = 0; ix < 0; ix++) {
            expectedTokens[ix] = -1;
        }
        for (ix = 0; ix < lookaheadPool.length; ix++) {
            lookaheadPool[ix] = new LookaheadCall();
        }
    }

    /**
     * Same setup as the InputStream constructor, but characters come from a Reader.
     */
    public TokenParser(Reader stream) {
        int ix;
        nodeScope = new ParseStack();
        scanning = false;
        expectedTokens = new int[0];
        lookaheadPool = new LookaheadCall[16];
        collectingChoices = false;
        tokenCounter = 0;
        lookaheadSuccess = new LookaheadSuccess(null);
        expectedSequences = new Vector();
        failedKind = -1;
        sequenceBuffer = new int[100];
        charStream = new CharStream(stream, 1, 1);
        tokenSource = new TokenManager(charStream);
        currentToken = new Token();
        lookaheadKind = -1;
        tokenIndex = 0;
        for (ix = 0; ix < 0; ix++) {
            expectedTokens[ix] = -1;
        }
        for (ix = 0; ix < lookaheadPool.length; ix++) {
            lookaheadPool[ix] = new LookaheadCall();
        }
    }

    /**
     * Same resets as reset(InputStream), for a Reader source.
     */
    public void reset(Reader stream) {
        int ix;
        charStream.reset(stream, 1, 1);
        tokenSource.reset(charStream);
        currentToken = new Token();
        lookaheadKind = -1;
        nodeScope.clear();
        tokenIndex = 0;
        for (ix = 0; ix < 0; ix++) {
            expectedTokens[ix] = -1;
        }
        for (ix = 0; ix < lookaheadPool.length; ix++) {
            lookaheadPool[ix] = new LookaheadCall();
        }
    }

    /**
     * Uses the given token manager directly instead of building a character stream. The rest of
     * the state starts as in the other constructors.
     */
    public TokenParser(TokenManager tokenSource) {
        int ix;
        nodeScope = new ParseStack();
        scanning = false;
        expectedTokens = new int[0];
        lookaheadPool = new LookaheadCall[16];
        collectingChoices = false;
        tokenCounter = 0;
        lookaheadSuccess = new LookaheadSuccess(null);
        expectedSequences = new Vector();
        failedKind = -1;
        sequenceBuffer = new int[100];
        this.tokenSource = tokenSource;
        currentToken = new Token();
        lookaheadKind = -1;
        tokenIndex = 0;
        for (ix = 0; ix < 0; ix++) {
            expectedTokens[ix] = -1;
        }
        for (ix = 0; ix < lookaheadPool.length; ix++) {
            lookaheadPool[ix] = new LookaheadCall();
        }
    }

    /**
     * Swaps in another token manager and resets the parse position and the lookahead records.
     */
    public void reset(TokenManager tokens) {
        int ix;
        tokenSource = tokens;
        currentToken = new Token();
        lookaheadKind = -1;
        nodeScope.clear();
        tokenIndex = 0;
        for (ix = 0; ix < 0; ix++) {
            expectedTokens[ix] = -1;
        }
        for (ix = 0; ix < lookaheadPool.length; ix++) {
            lookaheadPool[ix] = new LookaheadCall();
        }
    }

    /**
     * Moves currentToken one step and returns it if its kind equals expectedKind. Otherwise it
     * moves back and throws the error built from the current state.
     */
    private final Token consumeToken(int expectedKind) throws ParseException {
        Token oldToken = currentToken;
        // A token already read by a scan is reused from the chain, so lookahead and consuming see
        // the same token objects.
        if (currentToken.next != null) {
            currentToken = currentToken.next;
        } else {
            currentToken = currentToken.next = tokenSource.getNextToken();
        }

        // Any cached peek kind belongs to the old position, so it is discarded.
        lookaheadKind = -1;

        if (currentToken.kind == expectedKind) {
            tokenIndex++;
            // Periodically drop tokens held by stale lookahead records.
            if (++tokenCounter > 100) {
                // The counter restarts at 0 after passing 100, so a sweep runs once every 101
                // successful consumes.
                tokenCounter = 0;
                for (int ix = 0; ix < lookaheadPool.length; ix++) {
                    for (LookaheadCall call = lookaheadPool[ix]; call != null; call = call.next) {
                        // A record whose generation is below tokenIndex only covered tokens
                        // already consumed, so fillExpectedTokens would skip it anyway, and its
                        // token link can be dropped.
                        if (call.gen < tokenIndex) {
                            call.token = null;
                        }
                    }
                }
            }
            return currentToken;
        }
        // currentToken is restored so the error and the replayed scans start from the last token
        // that matched, not from the rejected one.
        currentToken = oldToken;
        failedKind = expectedKind;
        throw buildParseError();
    }

    // Returns true when the next scanned token is not of the expected kind.
    private final boolean checkToken(int expectedKind) {
        // At the frontier, a move reaches a new token, so the budget drops by one and both
        // pointers advance, fetching from the token manager if the chain ends here.
        if (scanToken == scanPrevToken) {
            --scanLimit;
            if (scanToken.next == null) {
                scanToken = scanPrevToken = scanToken.next = tokenSource.getNextToken();
            } else {
                scanToken = scanPrevToken = scanToken.next;
            }
        } else {
            // Behind the frontier after a rewind, the token was already counted, so only scanToken
            // moves and the budget is untouched.
            scanToken = scanToken.next;
        }

        if (collectingChoices) {
            int depth = 0;
            Token p = currentToken;
            // depth counts links from currentToken to scanToken. Example: the first token after
            // currentToken gives depth 1, the one after that gives 2.
            while (p != null && p != scanToken) {
                depth++;
                p = p.next;
            }
            // p is null only when scanToken cannot be reached from currentToken. Then nothing is
            // recorded.
            if (p != null) {
                recordSequence(expectedKind, depth);
            }
        }

        if (scanToken.kind != expectedKind) {
            return true;
        }
        // A match at the frontier with the budget used up means enough tokens fit. The shared
        // lookaheadSuccess is thrown to leave all nested match calls at once, and each scan method
        // catches it and reports a fit. Example: with limit 3, the third matched token takes
        // scanLimit from 1 to 0.
        if (scanLimit == 0 && scanToken == scanPrevToken) {
            throw lookaheadSuccess;
        }
        return false;
    }

    /**
     * Advances one token without checking its kind. tokenIndex grows, but tokenCounter does not,
     * so no sweep of stale records runs here.
     */
    public final Token getNextToken() {
        if (currentToken.next != null) {
            currentToken = currentToken.next;
        } else {
            currentToken = currentToken.next = tokenSource.getNextToken();
        }

        lookaheadKind = -1;
        tokenIndex++;
        return currentToken;
    }

    /**
     * Returns the token n steps past the base, fetching any missing ones into the chain. n equal
     * to 0 returns the base token itself.
     */
    public final Token tokenAhead(int n) {
        Token token;
        int ix;
        token = scanning ? scanToken : currentToken;
        for (ix = 0; ix < n; ix++) {
            token = (token.next != null) ? token.next : (token.next = tokenSource.getNextToken());
        }
        return token;
    }

    /**
     * Fetches the next token if needed and caches its kind in lookaheadKind without moving
     * currentToken.
     */
    private final int peekNextKind() {
        peekToken = currentToken.next;
        if (peekToken == null) {
            lookaheadKind
                    = (currentToken.next = tokenSource.getNextToken()).kind;
            return lookaheadKind;
        }
        lookaheadKind = peekToken.kind;
        return lookaheadKind;
    }

    // Collects token sequences that would have been accepted at the error position.
    private void recordSequence(int kind, int depth) {
        // Depths from 100 up are ignored because sequenceBuffer has only 100 slots.
        if (depth >= 100) {
            return;
        }
        // A depth one past the current length extends the sequence along one path.
        if (depth == sequenceLength + 1) {
            sequenceBuffer[sequenceLength++] = kind;
        } else if (sequenceLength != 0) {
            currentSequence = new int[sequenceLength];
            int ix = 0;
            while (ix < sequenceLength) {
                currentSequence[ix] = sequenceBuffer[ix];
                ix++;
            }
            // Leaving this block with the labelled break skips the add, so a sequence equal in
            // length and kinds to a stored one is kept only once.
            skipSequences:
            {
                Enumeration enm = expectedSequences.elements();
                while (enm.hasMoreElements()) {
                    int[] exp = (int[]) enm.nextElement();
                    if (exp.length != currentSequence.length) {
                        continue;
                    }
                    for (ix = 0; ix < currentSequence.length; ix++) {
                        if (exp[ix] != currentSequence[ix]) {
                            break;
                        }
                    }
                    if (ix == currentSequence.length) {
                        break skipSequences;
                    }
                }
                expectedSequences.addElement(currentSequence);
            }
            // A depth of 0 only flushes the buffer. buildParseError uses that to store the last
            // pending path.
            if (depth != 0) {
                sequenceBuffer[(sequenceLength = depth) - 1] = kind;
            }
        }
    }

    /**
     * Builds a ParseException at currentToken listing the sequences of token kinds that would have
     * been accepted there. Each sequence holds a single kind or a path gathered from the replayed
     * scans.
     */
    public ParseException buildParseError() {
        expectedSequences.removeAllElements();
        // One flag per token kind, 34 in all. Flagged kinds each become a one-kind sequence.
        boolean[] exp = new boolean[34];
        for (int ix = 0; ix < 34; ix++) {
            exp[ix] = false;
        }
        // The failed kind is flagged once and then reset to -1, so a later error does not list it
        // again.
        if (failedKind >= 0) {
            exp[failedKind] = true;
            failedKind = -1;
        }
        for (int ix = 0; ix < 0; ix++) {
            if (expectedTokens[ix] == tokenIndex) {
                for (int jx = 0; jx < 32; jx++) {
                    if ((tokenMaskLow[ix] & 1 << jx) != 0) {
                        exp[jx] = true;
                    }
                    if ((tokenMaskHigh[ix] & 1 << jx) != 0) {
                        exp[32 + jx] = true;
                    }
                }
            }
        }
        // Example: if consumeToken failed while expecting 27, the list starts with the one-kind
        // sequence holding 27.
        for (int ix = 0; ix < 34; ix++) {
            if (exp[ix]) {
                currentSequence = new int[1];
                currentSequence[0] = ix;
                expectedSequences.addElement(
                        currentSequence);
            }
        }
        // The buffer is emptied before the replay, and recordSequence(0, 0) afterwards stores the
        // last path the replay left in it.
        sequenceLength = 0;
        fillExpectedTokens();
        recordSequence(0, 0);
        int[][] exptokseq = new int[expectedSequences.size()][];
        for (int ix = 0; ix < expectedSequences.size(); ix++) {
            exptokseq[ix] = (int[]) expectedSequences.elementAt(ix);
        }
        // tokenImage is not declared here, so it comes from one of the implemented interfaces.
        return new ParseException(currentToken, exptokseq, tokenImage);
    }

    public final void clearState() {
        /* empty */
    }

    public final void releaseState() {
        /* empty */
    }

    // Replays the recorded lookaheads to collect the expected token sequences.
    private final void fillExpectedTokens() {
        // Turning collectingChoices on makes every checkToken in the replay report its kind and
        // depth to recordSequence.
        collectingChoices = true;
        for (int ix = 0; ix < 16; ix++) {
            LookaheadCall call = lookaheadPool[ix];
            do {
                // Only records whose generation is past tokenIndex are replayed, because only
                // those scans looked beyond the last consumed token, where the error occurred.
                if (call.gen > tokenIndex) {
                    scanLimit = call.limit;
                    // Restores the cursor and budget the scan had when it was logged, so the
                    // replay walks the same tokens.
                    scanToken = scanPrevToken = call.token;
                    // Each case index is the one that the matching scan method passes to
                    // pushScanEntry.
                    switch (ix) {
                        case 0:
                            matchCommandList();
                            break;
                        case 1:
                            matchConnect();
                            break;
                        case 2:
                            matchDisconnect();
                            break;
                        case 3:
                            matchSend();
                            break;
                        case 4:
                            matchSendRaw();
                            break;
                        case 5:
                            matchSendNoWait();
                            break;
                        case 6:
                            matchSendWait();
                            break;
                        case 7:
                            matchPrint();
                            break;
                        case 8:
                            matchExec();
                            break;
                        case 9:
                            matchReadPassword();
                            break;
                        case 10:
                            matchReadPrompt();
                            break;
                        case 11:
                            matchSetString();
                            break;
                        case 12:
                            matchSetInt();
                            break;
                        case 13:
                            matchSetBoolean();
                            break;
                        case 14:
                            matchWait();
                            break;
                        case 15:
                            matchCommand();
                            break;
                    }
                }
                call = call.next;
            } while (call != null);
        }
        // Turned off again so ordinary scans after the error do not record sequences.
        collectingChoices = false;
    }

    // Records where a lookahead started so it can be replayed for error reporting.
    private final void pushScanEntry(int parseIndex, int limit) {
        // Walks the slot's chain past records that still reach beyond tokenIndex, so live records
        // are kept and the first stale one is reused.
        LookaheadCall entry = lookaheadPool[parseIndex];
        while (entry.gen > tokenIndex) {
            if (entry.next == null) {
                // When every record in the chain is still live, a new record is appended at its
                // end.
                entry = entry.next = new LookaheadCall();
                break;
            }
            entry = entry.next;
        }
        // Generation is the token index the scan reached. Example: at tokenIndex 5 with limit 3, a
        // scan that failed on its first token leaves scanLimit at 2, giving 6. One that spent the
        // whole budget gives 8.
        entry.gen = tokenIndex + limit - scanLimit;
        // The scan began at currentToken, so replaying from this token repeats it.
        entry.token = currentToken;
        entry.limit = limit;
    }

}
